/*
 * Mutable order record in which every field is a String with a getter and setter: file, order_no,
 * the activity's name, start and end time, address, num and price, and name, phone and beizhu.
 */
package com.calvotro.xhb.focusapp.model;

/**
 * equals and hashCode are not overridden, so two OrderDetail objects holding the same values still
 * compare unequal, and fields that are never set stay null.
 */
public class OrderDetail {
    private String file;
    private String order_no;
    private String activity_name;
    /**
     * The start and end times are plain strings, and no ordering between them is checked.
     */
    private String activity_start_time;
    private String activity_end_time;
    private String activity_address;
    /**
     * activity_num and activity_price are text, not numbers, so any total or comparison needs
     * parsing, and the caller must handle a null or non-numeric value.
     */
    private String activity_num;
    private String activity_price;
    private String name;
    /**
     * phone is free text, and its setter does not check the format.
     */
    private String phone;
    private String beizhu;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public String getActivity_start_time() {
        return activity_start_time;
    }

    public void setActivity_start_time(String activity_start_time) {
        this.activity_start_time = activity_start_time;
    }

    public String getActivity_end_time() {
        return activity_end_time;
    }

    public void setActivity_end_time(String activity_end_time) {
        this.activity_end_time = activity_end_time;
    }

    public String getActivity_address() {
        return activity_address;
    }

    public void setActivity_address(String activity_address) {
        this.activity_address = activity_address;
    }

    public String getActivity_num() {
        return activity_num;
    }

    public void setActivity_num(String activity_num) {
        this.activity_num = activity_num;
    }

    public String getActivity_price() {
        return activity_price;
    }

    public void setActivity_price(String activity_price) {
        this.activity_price = activity_price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBeizhu() {
        return beizhu;
    }

    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }
}
