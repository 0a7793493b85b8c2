/*
 * Read-only record with an id, files, nickname, description and an int author_dengji; the boolean
 * is_guanzhu alone has a setter, so it can be flipped in place.
 */
package com.calvotro.xhb.focusapp.model;

public class Master {
    private String id;
    private String files;
    private String nickname;
    private int author_dengji;
    private String description;
    /**
     * is_guanzhu reads false when it was never filled.
     */
    private boolean is_guanzhu;

    public String getId() {
        return id;
    }

    public String getFiles() {
        return files;
    }

    public String getNickname() {
        return nickname;
    }

    public int getAuthor_dengji() {
        return author_dengji;
    }

    public String getDescription() {
        return description;
    }

    public boolean isIs_guanzhu() {
        return is_guanzhu;
    }

    public void setIs_guanzhu(boolean is_guanzhu) {
        this.is_guanzhu = is_guanzhu;
    }
}
