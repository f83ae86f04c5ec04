/*
 * Photo-site configuration: a cookie that ImageLoader sends with page fetches, a rule for album
 * URLs used by Helper.getListAlbum, and a rule for photo URLs used by Helper.getListPhotoURL.
 */
package com.prirorix.xhs.model;

public class SitePhoto extends BaseSite {
    private String cookie;
    private ParseBase album;
    private ParseBase photo;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public ParseBase getAlbum() {
        return album;
    }

    public void setAlbum(ParseBase album) {
        this.album = album;
    }

    public ParseBase getPhoto() {
        return photo;
    }

    public void setPhoto(ParseBase photo) {
        this.photo = photo;
    }
}
