/*
 * Read-only record of files and time plus two separate text strings, myContents and contents,
 * which ReplyMe also carries under the same names.
 */
package com.calvotro.xhb.focusapp.model;

public class MyQuestion {
    private String files;
    private String myContents;
    private String time;
    private String contents;

    public String getFiles() {
        return files;
    }

    public String getMyContents() {
        return myContents;
    }

    public String getTime() {
        return time;
    }

    public String getContents() {
        return contents;
    }
}
