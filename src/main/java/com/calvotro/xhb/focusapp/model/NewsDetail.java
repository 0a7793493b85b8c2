/*
 * Read-only record of one news item that nests its own Head, Ad and Child types and links out to
 * other model types: hotComment holds Comment objects and relativeNews holds News objects. Only
 * good has a setter, so it is the single field that can change after creation. Unlike News, this
 * class is not Serializable, and its click is a String rather than an int.
 */
package com.calvotro.xhb.focusapp.model;

public class NewsDetail {
    private String id;
    private String title;
    private String shortTitle;
    private String description;
    private String thumb;
    private String bigThumb;
    private String url;
    /**
     * click and time are strings, while commets and good are ints that default to 0 when missing.
     */
    private String click;
    private String time;
    private String author;
    private String category_id;
    private String category_name;
    private int commets;
    private int good;
    private String zhuanlan_id;
    private String zhuanlan_click_file;
    /**
     * keywords, hotComment, relativeNews and child are arrays returned by reference, so callers
     * share them with this object, and any of them is null when left unfilled.
     */
    private String[] keywords;
    private String contents;
    private Head head;
    private Ad ad;
    private Comment[] hotComment;
    private News[] relativeNews;
    // vote options, for Vote4LinearLayout
    private Child[] child;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getThumb() {
        return thumb;
    }

    public String getBigThumb() {
        return bigThumb;
    }

    public String getUrl() {
        return url;
    }

    public String getClick() {
        return click;
    }

    public String getTime() {
        return time;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public int getCommets() {
        return commets;
    }

    public int getGood() {
        return good;
    }

    public void setGood(int good) {
        this.good = good;
    }

    public String getZhuanlan_id() {
        return zhuanlan_id;
    }

    public String getZhuanlan_click_file() {
        return zhuanlan_click_file;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public String getContents() {
        return contents;
    }

    public Head getHead() {
        return head;
    }

    public Ad getAd() {
        return ad;
    }

    public Comment[] getHotComment() {
        return hotComment;
    }

    public News[] getRelativeNews() {
        return relativeNews;
    }

    public Child[] getChild() {
        return child;
    }

    /**
     * Read-only id, type, name, description and icon strings, plus an int shouquan that defaults
     * to 0.
     */
    public static class Head {
        private String id;
        private String type;
        private String name;
        private String description;
        private String icon;
        private int shouquan;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }

        public int getShouquan() {
            return shouquan;
        }
    }

    /**
     * Read-only title and adImg, plus the int adIo and adUrl pair that News and HeadPic also
     * carry.
     */
    public static class Ad {
        private String title;
        private String adImg;
        private int adIo;
        private String adUrl;

        public String getTitle() {
            return title;
        }

        public String getAdImg() {
            return adImg;
        }

        public int getAdIo() {
            return adIo;
        }

        public String getAdUrl() {
            return adUrl;
        }
    }

    /**
     * One entry of child, with an id, a name, a bili string and an int tickets count; bili is kept
     * as text, so any numeric use needs parsing.
     */
    public static class Child {
        private String id;
        private String name;
        private String bili;
        private int tickets;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getBili() {
            return bili;
        }

        public int getTickets() {
            return tickets;
        }
    }
}
