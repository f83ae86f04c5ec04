/*
 * Serializable scraping configuration for one site and the base of SitePhoto and SiteMovie. It
 * holds URLs, a name, regex parse rules for titles and covers, a category list and two flags.
 * Accessors store and return values as given, with no checks and no copies.
 */
package com.prirorix.xhs.model;

import java.io.Serializable;
import java.util.List;

/**
 * Default Java serialization also writes title, cover and category, so their runtime classes must
 * be Serializable too.
 */
public class BaseSite implements Serializable {
    private String siteCoverURL;
    private String next;
    private String searchURL;
    /**
     * Helper deletes this rule's removed strings from the album and movie names it builds from
     * URLs.
     */
    private ParseBase title;
    /**
     * Helper runs this rule on a listing page and pairs its matches with entries by position.
     */
    private ParseBase cover;
    private List<BaseSiteCategory> category;
    /**
     * Held as a long, not a boolean, so callers compare the number themselves; it is zero until
     * set.
     */
    private long isActive;
    private long isSearchable;
    private String name;

    public long getIsActive() {
        return isActive;
    }

    public void setIsActive(long isActive) {
        this.isActive = isActive;
    }

    public long getIsSearchable() {
        return isSearchable;
    }

    public void setIsSearchable(long isSearchable) {
        this.isSearchable = isSearchable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSiteCoverURL() {
        return siteCoverURL;
    }

    public void setSiteCoverURL(String siteCoverURL) {
        this.siteCoverURL = siteCoverURL;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public String getSearchURL() {
        return searchURL;
    }

    public void setSearchURL(String searchURL) {
        this.searchURL = searchURL;
    }

    public ParseBase getTitle() {
        return title;
    }

    public void setTitle(ParseBase title) {
        this.title = title;
    }

    public ParseBase getCover() {
        return cover;
    }

    public void setCover(ParseBase cover) {
        this.cover = cover;
    }

    public List<BaseSiteCategory> getCategory() {
        return category;
    }

    public void setCategory(List<BaseSiteCategory> category) {
        this.category = category;
    }
}
