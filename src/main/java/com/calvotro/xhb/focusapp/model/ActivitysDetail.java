/*
 * Read-only record of one activity: every field is private with a getter and no setter or
 * constructor, so values arrive only through reflective population and otherwise keep Java
 * defaults (null, 0, 0.0). It is Serializable, and comment_list holds Comment objects, which are
 * Serializable too, so the whole object graph can be serialized.
 */
package com.calvotro.xhb.focusapp.model;

import java.io.Serializable;

public class ActivitysDetail implements Serializable {
    private String id;
    private String act_pic;
    private String act_name;
    private Comment[] comment_list;
    private int status;
    private String act_time;
    private String act_time_end;
    private String act_address;
    private double act_fee;
    private int act_people_nums;
    private String act_content;

    public String getId() {
        return id;
    }

    public String getAct_pic() {
        return act_pic;
    }

    public String getAct_name() {
        return act_name;
    }

    public Comment[] getComment_list() {
        return comment_list;
    }

    public int getStatus() {
        return status;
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

    public double getAct_fee() {
        return act_fee;
    }

    public int getAct_people_nums() {
        return act_people_nums;
    }

    public String getAct_content() {
        return act_content;
    }
}
