/*
 * Read-only id, name, time and pics array; getPics returns the stored array itself, so a caller's
 * edits change this object.
 */
package com.calvotro.xhb.focusapp.model;

public class Post {
    private String id;
    private String[] pics;
    private String name;
    private String time;

    public String getId() {
        return id;
    }

    public String[] getPics() {
        return pics;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
