/*
 * Pairs one OtherArticle source with an array of short articles, and both can be replaced through
 * setters.
 */
package com.calvotro.xhb.focusapp.model;

public class FriendRecentUpdate {
    private OtherArticle source;
    /**
     * Inside this class the name Article resolves to the nested FriendRecentUpdate.Article below,
     * not to the top-level model Article, which has other fields.
     */
    private Article[] article;

    public OtherArticle getSource() {
        return source;
    }

    public void setSource(OtherArticle source) {
        this.source = source;
    }

    public Article[] getArticle() {
        return article;
    }

    public void setArticle(Article[] article) {
        this.article = article;
    }

    /**
     * Nested record with id, title and files strings, each behind a getter and setter.
     */
    public static class Article {
        private String id;
        private String title;
        private String files;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFiles() {
            return files;
        }

        public void setFiles(String files) {
            this.files = files;
        }
    }
}
