/*
 * Read-only record that mixes plain item fields, ad fields and huodong start, end and address
 * fields, all reachable only through getters.
 */
package com.calvotro.xhb.focusapp.model;

public class Choice {
    private String id;
    private String aid;
    /**
     * type is an int here, while HeadPic, News and SearchResult keep type as a String, so values
     * need conversion before they can be compared across these classes.
     */
    private int type;
    private String title;
    private String adtitle;
    private String categoryName;
    private String bigThumb;
    private String adImg;
    /**
     * adIo and adUrl form the same pair that HeadPic, News and NewsDetail.Ad carry; adIo reads 0
     * when absent.
     */
    private int adIo;
    private String adUrl;
    private String huodong_start_time;
    private String huodong_end_time;
    private String huodong_address;

    public String getId() {
        return id;
    }

    public String getAid() {
        return aid;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getAdtitle() {
        return adtitle;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getBigThumb() {
        return bigThumb;
    }

    public String getAdImg() {
        return adImg;
    }

    public int getAdIo() {
        return adIo;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getHuodong_start_time() {
        return huodong_start_time;
    }

    public String getHuodong_end_time() {
        return huodong_end_time;
    }

    public String getHuodong_address() {
        return huodong_address;
    }
}
