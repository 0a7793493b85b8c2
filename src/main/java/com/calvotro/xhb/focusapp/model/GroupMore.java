/*
 * A key string paired with an array of Group, each carrying Circle's fields.
 */
package com.calvotro.xhb.focusapp.model;

public class GroupMore {
    private String key;
    private Group[] value;

    public String getKey() {
        return key;
    }

    public Group[] getValue() {
        return value;
    }
}
