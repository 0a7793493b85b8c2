/*
 * Read-only id, files, nickname and time plus two text strings, contents and myContents, the same
 * pair MyQuestion holds; fields that are never filled stay null.
 */
package com.calvotro.xhb.focusapp.model;

public class ReplyMe {
    private String id;
    private String files;
    private String nickname;
    private String time;
    private String contents;
    private String myContents;

    public String getId() {
        return id;
    }

    public String getFiles() {
        return files;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTime() {
        return time;
    }

    public String getContents() {
        return contents;
    }

    public String getMyContents() {
        return myContents;
    }
}
