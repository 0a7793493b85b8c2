/*
 * Serializable, mutable record that combines name, description and files with thumb, title and
 * click, plus a nested From holding an author string and the int values isnew and guanzhu; every
 * field has a setter.
 */
package com.calvotro.xhb.focusapp.model;

import java.io.Serializable;

public class OtherArticle implements Serializable {
    private String id;
    private String name;
    private String description;
    private String files;
    private String thumb;
    private String title;
    private int click;
    /**
     * From must stay Serializable: otherwise serializing an OtherArticle with a non-null from
     * would throw NotSerializableException.
     */
    private From from;
    private int isnew;
    private int guanzhu;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getClick() {
        return click;
    }

    public void setClick(int click) {
        this.click = click;
    }

    public From getFrom() {
        return from;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    /**
     * The accessor for isnew is named isnew() and returns an int, not a boolean; callers read the
     * raw number, which is 0 when never set.
     */
    public int isnew() {
        return isnew;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }

    public int getGuanzhu() {
        return guanzhu;
    }

    public void setGuanzhu(int guanzhu) {
        this.guanzhu = guanzhu;
    }

    /**
     * Mutable holder of one author string, itself Serializable.
     */
    public static class From implements Serializable {
        private String author;

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }
    }
}
