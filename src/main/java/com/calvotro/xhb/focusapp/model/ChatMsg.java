/*
 * Mutable message record built up through setters: an id, a type code, content with its own
 * contentType code, and a time string.
 */
package com.calvotro.xhb.focusapp.model;

public class ChatMsg {
    private int id;
    /**
     * The int codes default to 0 when never set, so an unset type or contentType reads as 0.
     */
    private int type;
    private String content;
    private int contentType;
    private String time;

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
