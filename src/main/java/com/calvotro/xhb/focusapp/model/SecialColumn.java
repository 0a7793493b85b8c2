/*
 * Read-only column record with id, name, description and file strings; the class has no setters,
 * so its fields are filled from outside the class.
 */
package com.calvotro.xhb.focusapp.model;

public class SecialColumn {
    private String id;
    private String name;
    private String description;
    private String file;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFile() {
        return file;
    }
}
