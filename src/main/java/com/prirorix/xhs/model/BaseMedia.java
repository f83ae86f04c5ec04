/*
 * Holds the URL, display name and cover image URL that albums and movies share. It has only plain
 * getters and setters, and each field stays null until it is set.
 */
package com.prirorix.xhs.model;

import java.io.Serializable;

/**
 * State shared by Album and Movie; Serializable because both travel in intents.
 */
public class BaseMedia implements Serializable {
    private String url;
    private String name;
    private String coverURL;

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

    public String getCoverURL() {
        return coverURL;
    }

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }
}
