/*
 * Read-only record with a name, description, author data, counters and pictures, exposed only
 * through getters.
 */
package com.calvotro.xhb.focusapp.model;

public class BanKuai {
    private String id;
    private String name;
    private String description;
    private String pic;
    private String author;
    private String author_name;
    private String time;
    /**
     * The counts are kept as strings, not numbers, so a caller doing arithmetic must parse them
     * and handle null or non-numeric text.
     */
    private String count_click;
    private String count_comment;
    /**
     * getPics hands back this same array, so changes a caller makes to it show up in the object.
     */
    private String[] pics;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPic() {
        return pic;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getTime() {
        return time;
    }

    public String getCount_click() {
        return count_click;
    }

    public String getCount_comment() {
        return count_comment;
    }

    public String[] getPics() {
        return pics;
    }
}
