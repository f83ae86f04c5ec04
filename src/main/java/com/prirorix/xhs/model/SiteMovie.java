/*
 * Movie-site configuration that adds to BaseSite rules for movie page URLs, player data and file
 * URLs, plus a playback mode and a list of domains.
 */
package com.prirorix.xhs.model;

import java.util.List;

public class SiteMovie extends BaseSite {

    /**
     * Helper.getListMovie uses this rule's matches as movie URLs and strips its prefix from the
     * names it derives.
     */
    private ParseBase movieURL;
    private ParseBase movieJWPlayer;
    private List<ParseBase> movieFile;
    /**
     * One of the three TypeToPlayMovie modes; null until set, as with the other reference fields.
     */
    private TypeToPlayMovie typeToPlayMovie;
    private List<String> listDomainAllowRequest;

    public List<String> getListDomainAllowRequest() {
        return listDomainAllowRequest;
    }

    public void setListDomainAllowRequest(List<String> listDomainAllowRequest) {
        this.listDomainAllowRequest = listDomainAllowRequest;
    }

    public TypeToPlayMovie getTypeToPlayMovie() {
        return typeToPlayMovie;
    }

    public void setTypeToPlayMovie(TypeToPlayMovie typeToPlayMovie) {
        this.typeToPlayMovie = typeToPlayMovie;
    }

    public ParseBase getMovieURL() {
        return movieURL;
    }

    public void setMovieURL(ParseBase movieURL) {
        this.movieURL = movieURL;
    }

    public ParseBase getMovieJWPlayer() {
        return movieJWPlayer;
    }

    public void setMovieJWPlayer(ParseBase movieJWPlayer) {
        this.movieJWPlayer = movieJWPlayer;
    }

    public List<ParseBase> getMovieFile() {
        return movieFile;
    }

    public void setMovieFile(List<ParseBase> movieFile) {
        this.movieFile = movieFile;
    }
}
