/*
 * Read-only record of an activity joined with an order: activity pic, name, start and end time,
 * address, plus order_id and order_time, all strings.
 */
package com.calvotro.xhb.focusapp.model;

public class Game {
    private String id;
    private String act_pic;
    private String act_name;
    /**
     * The times are plain strings; any parsing or comparison is left to whoever reads these
     * getters.
     */
    private String act_time;
    private String act_time_end;
    private String act_address;
    private String order_id;
    private String order_time;

    public String getId() {
        return id;
    }

    public String getAct_pic() {
        return act_pic;
    }

    public String getAct_name() {
        return act_name;
    }

    public String getAct_time() {
        return act_time;
    }

    public String getAct_time_end() {
        return act_time_end;
    }

    public String getAct_address() {
        return act_address;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_time() {
        return order_time;
    }
}
