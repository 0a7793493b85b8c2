/*
 * Mutable record of one head picture: id, type, title, bigThumb, and the adIo and adUrl pair, each
 * with a getter and setter.
 */
package com.calvotro.xhb.focusapp.model;

public class HeadPic {
    private String id;
    /**
     * The fields id, type, title, bigThumb, adIo and adUrl match the same-named fields of News in
     * name and type.
     */
    private String type;
    private String title;
    private String bigThumb;
    /**
     * adIo is an int and reads 0 until it is set.
     */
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

    public String getBigThumb() {
        return bigThumb;
    }

    public void setBigThumb(String bigThumb) {
        this.bigThumb = bigThumb;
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
