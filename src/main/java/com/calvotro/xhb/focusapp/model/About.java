/*
 * Holds an id, a title and a file string, each read and replaced through a plain getter and setter
 * pair; it implements Serializable, so instances can go through Java serialization.
 */
package com.calvotro.xhb.focusapp.model;

import java.io.Serializable;

public class About implements Serializable {
    private String id;
    private String title;
    private String file;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
