/*
 * Read-only record with author fields, content, counts and a comment list; only count_good has a
 * setter, so it is the one value that can be changed in place.
 */
package com.calvotro.xhb.focusapp.model;

public class PostsDetail {
    private String id;
    private String name;
    private String pic;
    private String author;
    private String author_name;
    private String time;
    /**
     * count_comment is stored on its own and is not derived from the length of comment_list, so
     * the two can differ.
     */
    private int count_comment;
    private int count_good;
    private Comment[] comment_list;
    /**
     * can_delete is a boolean that reads false when not filled.
     */
    private boolean can_delete;
    private String content;
    /**
     * content_first_pic is a separate string from pic, and nothing here derives it from content.
     */
    private String content_first_pic;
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

    public String getAuthor() {
        return author;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getTime() {
        return time;
    }

    public int getCount_comment() {
        return count_comment;
    }

    public int getCount_good() {
        return count_good;
    }

    public void setCount_good(int count_good) {
        this.count_good = count_good;
    }

    public Comment[] getComment_list() {
        return comment_list;
    }

    public boolean isCan_delete() {
        return can_delete;
    }

    public String getContent() {
        return content;
    }

    public String getContent_first_pic() {
        return content_first_pic;
    }

    public String getDescription() {
        return description;
    }
}
