/*
 * Record of files, nickname and description with the int values guanzhu, fensi and isGuanzhu; only
 * fensi and isGuanzhu have setters, so they can be adjusted in place while the rest stay
 * read-only.
 */
package com.calvotro.xhb.focusapp.model;

public class OtherUserInfo {
    private String files;
    private String nickname;
    private String description;
    private int guanzhu;
    private int fensi;
    private int isGuanzhu;

    public String getFiles() {
        return files;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDescription() {
        return description;
    }

    public int getGuanzhu() {
        return guanzhu;
    }

    public int getFensi() {
        return fensi;
    }

    public void setFensi(int fensi) {
        this.fensi = fensi;
    }

    public int getIsGuanzhu() {
        return isGuanzhu;
    }

    public void setIsGuanzhu(int isGuanzhu) {
        this.isGuanzhu = isGuanzhu;
    }
}
