/*
 * Read-only record of one search result that carries both item fields and ad fields (adtitle,
 * adImg, bgcolor), exposed only through getters.
 */
package com.calvotro.xhb.focusapp.model;

public class SearchResult {
    private String id;
    /**
     * hot, click and comment are ints defaulting to 0, while type stays a String, as in News.
     */
    private int hot;
    private String type;
    private String title;
    private String adtitle;
    private String categoryName;
    private String bgcolor;
    private String otherInfo;
    private int click;
    private int comment;
    private String thumb;
    /**
     * big_thumb is spelled with an underscore here but as bigThumb in News and Choice, so code
     * that maps by field name must treat the two spellings separately.
     */
    private String big_thumb;
    private String adImg;
    private String time;

    public String getId() {
        return id;
    }

    public int getHot() {
        return hot;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getAdtitle() {
        return adtitle;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public int getClick() {
        return click;
    }

    public int getComment() {
        return comment;
    }

    public String getThumb() {
        return thumb;
    }

    public String getBig_thumb() {
        return big_thumb;
    }

    public String getAdImg() {
        return adImg;
    }

    public String getTime() {
        return time;
    }
}
