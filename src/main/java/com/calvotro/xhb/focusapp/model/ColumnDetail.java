/*
 * Mutable record holding a name, file, description, a count and a list of News items, each behind
 * a getter and setter pair.
 */
package com.calvotro.xhb.focusapp.model;

import java.util.List;

public class ColumnDetail {
    private String name;
    private String file;
    /**
     * count is stored apart from list; nothing here keeps it equal to list.size().
     */
    private int count;
    private String description;
    /**
     * The list reference is shared with callers and is not copied.
     */
    private List<News> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<News> getList() {
        return list;
    }

    public void setList(List<News> list) {
        this.list = list;
    }
}
