/*
 * Read-only record with aid, an int type defaulting to 0, and files, thumb, nickname, title and
 * time strings, reachable only through getters.
 */
package com.calvotro.xhb.focusapp.model;

public class MyColllect {
    private String aid;
    /**
     * type is an int here, unlike the String type of News and SearchResult.
     */
    private int type;
    private String files;
    private String thumb;
    private String nickname;
    private String title;
    private String time;

    public String getAid() {
        return aid;
    }

    public int getType() {
        return type;
    }

    public String getFiles() {
        return files;
    }

    public String getThumb() {
        return thumb;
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
}
