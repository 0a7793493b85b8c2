/*
 * Read-only tag record holding a numeric id plus name, description and files strings, with getters
 * only.
 */
package com.calvotro.xhb.focusapp.model;

public class Tag {
    private int id;
    private String name;
    private String description;
    private String files;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFiles() {
        return files;
    }
}
