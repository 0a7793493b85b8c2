/*
 * Holds an update record, made of a version number, a description and a path, exposed only through
 * getters.
 */
package com.calvotro.xhb.focusapp.util.update;

public class Version {
    private int version;
    private String description;
    private String path;

    public int getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }
}
