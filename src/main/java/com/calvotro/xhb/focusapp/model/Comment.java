/*
 * Serializable record of one comment with ids, author fields, text, time and a good count; only
 * good and praised can be changed after creation, through their setters.
 */
package com.calvotro.xhb.focusapp.model;

import java.io.Serializable;

public class Comment implements Serializable {
    private String id;
    private String pid;
    private String aid;
    private String uid;
    private String nickname;
    private String files;
    private String contents;
    private String time;
    /**
     * good defaults to 0 and praised to false, so a comment whose fields were never filled reads
     * as having no good count and not praised.
     */
    private int good;
    private boolean praised;

    public String getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public String getAid() {
        return aid;
    }

    public String getUid() {
        return uid;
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

    public int getGood() {
        return good;
    }

    public void setGood(int good) {
        this.good = good;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }
}
