/*
 * Read-only pair of an int type and a files string, filled only reflectively.
 */
package com.calvotro.xhb.focusapp.model;

public class ChatUserInfo {
    private int type;
    private String files;

    public int getType() {
        return type;
    }

    public String getFiles() {
        return files;
    }
}
