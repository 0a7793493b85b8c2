/*
 * Pairs one OtherArticle author with an array of short articles; within this class, Article means
 * the nested Recommend.Article (id, title, thumb), not the top-level model Article.
 */
package com.calvotro.xhb.focusapp.model;

public class Recommend {
    private OtherArticle author;
    private Article[] article;

    public OtherArticle getAuthor() {
        return author;
    }

    public Article[] getArticle() {
        return article;
    }

    public static class Article {
        private String id;
        private String title;
        private String thumb;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getThumb() {
            return thumb;
        }
    }
}
