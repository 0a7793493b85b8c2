/*
 * Read-only video entry with id, thumbnail, title and time, plus a nested From record that gives
 * the file and author; there are no setters, so every value comes from outside the class.
 */
package com.calvotro.xhb.focusapp.model;

public class Video {
    private String id;
    private String thumb;
    private String title;
    private String time;
    private From from;

    public String getId() {
        return id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public From getFrom() {
        return from;
    }

    /**
     * Static nested class, so it can be created without an enclosing Video instance.
     */
    public static class From {
        private String file;
        private String author;

        public String getFile() {
            return file;
        }

        public String getAuthor() {
            return author;
        }
    }
}
