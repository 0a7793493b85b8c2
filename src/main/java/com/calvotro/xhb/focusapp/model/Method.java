/*
 * Serializable, read-only holder of id, name and img strings; all three stay null unless filled
 * reflectively.
 */
package com.calvotro.xhb.focusapp.model;

import java.io.Serializable;

public class Method implements Serializable {
    private String id;
    private String name;
    private String img;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}
