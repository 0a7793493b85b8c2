/*
 * Read-only record of yid, files, nickname and description; the int status is the only field with
 * a setter, so it alone can be changed in place after loading.
 */
package com.calvotro.xhb.focusapp.model;

public class Follow {
    private String yid;
    private String files;
    private String nickname;
    private String description;
    private int status;

    public String getYid() {
        return yid;
    }

    public String getFiles() {
        return files;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
