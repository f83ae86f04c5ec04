/*
 * Carries one extraction rule from a site's configuration. pattern is the regex that finds
 * matches, and prefix is put before each match: in the tests, the album rule with pattern
 * '/album/[a-z-]+' and the server address as prefix yields full album URLs. It is Serializable
 * because it travels inside SitePhoto and SiteMovie in intent extras.
 */
package com.prirorix.xhs.model;

import java.io.Serializable;
import java.util.List;

/**
 * A regex rule of a site, run by Helper.parseWithRegex; resolution names the movie file it finds.
 */
public class ParseBase implements Serializable {
    /**
     * Used as a regex, for example '/album/[a-z-]+' or a full-address pattern such as
     * '<site>/img/[0-9]+', which needs no prefix.
     */
    private String pattern;
    private String pattern2;
    private String regexRemoved;
    private List<String> removed;
    private String prefix;
    private String suffix;
    private String resolution;

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern2() {
        return pattern2;
    }

    public void setPattern2(String pattern2) {
        this.pattern2 = pattern2;
    }

    public String getRegexRemoved() {
        return regexRemoved;
    }

    public void setRegexRemoved(String regexRemoved) {
        this.regexRemoved = regexRemoved;
    }

    public List<String> getRemoved() {
        return removed;
    }

    public void setRemoved(List<String> removed) {
        this.removed = removed;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
