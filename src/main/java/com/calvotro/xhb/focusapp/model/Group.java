package com.calvotro.xhb.focusapp.model;

public class Group {
    private String id;
    private String name;
    private String pic;
    private String description;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getDescription() {
        return description;
    }
}
