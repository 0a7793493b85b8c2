/*
 * Read-only record of a server id, nickname, files, contents, time and an int total, with a
 * categoryId that is assigned through its setter.
 */
package com.calvotro.xhb.focusapp.model;

public class Question {
    // local row key of QuestionFragment's table; id is the server's
    private int _id;
    private String id;
    private String nickname;
    private String files;
    private String contents;
    private String time;
    /**
     * total is an int that defaults to 0 when missing.
     */
    private int total;
    private String categoryId;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFiles() {
        return files;
    }

    public String getContents() {
        return contents;
    }

    public String getTime() {
        return time;
    }

    public int getTotal() {
        return total;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
