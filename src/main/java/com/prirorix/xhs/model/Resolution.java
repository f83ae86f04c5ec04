package com.prirorix.xhs.model;

import android.net.Uri;

/**
 * A playable movie file and the name of its resolution.
 */
public class Resolution {
    private Uri url;
    private String name;

    public Uri getUrl() {
        return url;
    }

    public void setUrl(Uri url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
