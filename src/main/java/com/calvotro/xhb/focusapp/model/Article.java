/*
 * Plain read-only record of an id, title, thumb, time and content string; with no setters or
 * constructor, unset fields stay null.
 */
package com.calvotro.xhb.focusapp.model;

public class Article {
    private String id;
    private String title;
    private String thumb;
    private String time;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
