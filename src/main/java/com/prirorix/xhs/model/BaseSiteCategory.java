package com.prirorix.xhs.model;

import java.io.Serializable;

/**
 * One section of a site: its first-page URL and its names (nameEn may be null).
 */
public class BaseSiteCategory implements Serializable {
    private String url;
    private String name;
    private String nameEn;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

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
}
