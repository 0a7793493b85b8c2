/*
 * Read-only record with an id, an int type, and files, nickname, title, time and content strings;
 * fields without values stay null, and type stays 0.
 */
package com.calvotro.xhb.focusapp.model;

public class MyComment {
    private String id;
    private int type;
    private String files;
    private String nickname;
    private String title;
    private String time;
    private String content;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getFiles() {
        return files;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
