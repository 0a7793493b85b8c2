/*
 * Mutable, Serializable record of one list item: ids and text fields, two thumbnail strings with
 * an isBig flag, a click count, an adIo and adUrl pair and a fromIndex, each set through its own
 * setter.
 */
package com.calvotro.xhb.focusapp.model;

import java.io.Serializable;

/**
 * Because the class is Serializable and holds only Strings and ints, a new field of a
 * non-serializable type would make serializing a News throw NotSerializableException.
 */
public class News implements Serializable {
    private String id;
    private String type;
    private String title;
    private String name;
    private String author;
    private String categoryName;
    private String thumb;
    private String bigThumb;
    /**
     * isBig is an int, not a boolean, so callers compare it against numbers; it defaults to 0 when
     * never set.
     */
    private int isBig;
    /**
     * click is an int here but a String in NewsDetail, so moving the value between the two needs a
     * conversion.
     */
    private int click;
    private int adIo;
    private String adUrl;
    private int fromIndex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getBigThumb() {
        return bigThumb;
    }

    public void setBigThumb(String bigThumb) {
        this.bigThumb = bigThumb;
    }

    public int getIsBig() {
        return isBig;
    }

    public void setIsBig(int isBig) {
        this.isBig = isBig;
    }

    public int getClick() {
        return click;
    }

    public void setClick(int click) {
        this.click = click;
    }

    public int getAdIo() {
        return adIo;
    }

    public void setAdIo(int adIo) {
        this.adIo = adIo;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }
}
