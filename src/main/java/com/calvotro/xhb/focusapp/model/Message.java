/*
 * Serializable record of uid, nickname, files, content, a count and time; uid, nickname and count
 * have setters, and the rest can only be read.
 */
package com.calvotro.xhb.focusapp.model;

import java.io.Serializable;

public class Message implements Serializable {
    private String uid;
    private String nickname;
    private String files;
    private String content;
    /**
     * count is an int that defaults to 0, so an entry whose count was never set reads as zero.
     */
    private int count;
    private String time;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFiles() {
        return files;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTime() {
        return time;
    }
}
