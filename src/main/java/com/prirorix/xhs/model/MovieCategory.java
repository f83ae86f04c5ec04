/*
 * Plain holder for one category cell: a display name, an English name, the keyword passed to the
 * search, and a cover reference. Unlike the site models it is not Serializable, so it cannot be
 * put in an intent as a Serializable extra.
 */
package com.prirorix.xhs.model;

/**
 * A cell of the Movie tab's category grid; tapping it searches its keyword.
 */
public class MovieCategory {
    private String name;
    private String nameEn;
    private String keyword;
    private String cover;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
