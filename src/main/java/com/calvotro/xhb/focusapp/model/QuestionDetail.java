/*
 * Read-only uid, nickname, time, contents and an int total: the same text and total fields
 * Question carries, but keyed by uid instead of id.
 */
package com.calvotro.xhb.focusapp.model;

public class QuestionDetail {
    private String uid;
    private String nickname;
    private String time;
    private int total;
    private String contents;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTime() {
        return time;
    }

    public int getTotal() {
        return total;
    }

    public String getContents() {
        return contents;
    }
}
