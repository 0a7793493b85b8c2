/*
 * Read-only id and name pair; both stay null unless filled reflectively.
 */
package com.calvotro.xhb.focusapp.model;

public class Category {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
