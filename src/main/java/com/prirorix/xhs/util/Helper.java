/*
 * Static helpers that turn fetched HTML into media lists by applying a site's regex parse rules.
 * getUrlContents fetches a page, and parseValueFrom runs a ParseBase's one or two patterns through
 * parseWithRegex, which cleans each match into a URL through refineURL. getListAlbum, getListMovie
 * and getListPhotoURL build on that: they pair page URLs with cover URLs by position and check
 * URLs against Android's WEB_URL pattern. Every method is static, and no state is shared between
 * calls.
 */
package com.prirorix.xhs.util;

import android.util.Log;
import android.util.Patterns;

import com.prirorix.xhs.base.K;
import com.prirorix.xhs.model.Album;
import com.prirorix.xhs.model.Movie;
import com.prirorix.xhs.model.ParseBase;
import com.prirorix.xhs.model.SiteMovie;
import com.prirorix.xhs.model.SitePhoto;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Helper {

    /**
     * Returns the whole body with each line ended by a newline, whatever the server's line endings
     * were, decoded with the platform default charset. Any failure, such as a bad URL or an I/O
     * error, is printed and swallowed, so the caller gets whatever was read before it, often an
     * empty string.
     */
    public static String getUrlContents(String theUrl, String cookie) {
        StringBuilder content = new StringBuilder();

        // many of these calls can throw exceptions, so i've just
        // wrapped them all in one try/catch statement.
        try {
            // create a url object
            URL url = new URL(theUrl);

            // create a urlconnection object
            URLConnection urlConnection = url.openConnection();

            // The header must be set before getInputStream opens the connection, because
            // URLConnection rejects request properties once connected.
            if (cookie != null) {
                urlConnection.setRequestProperty("Cookie", cookie);
            }
            // wrap the urlconnection in a bufferedreader, closed also when reading fails
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                String line;
                // read from the urlconnection via the bufferedreader
                while ((line = bufferedReader.readLine()) != null) {
                    content.append(line + "\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    /**
     * Picks one entry uniformly at random; the list must be non-null and non-empty, since
     * Random.nextInt rejects a bound of zero.
     */
    public static String getRandomCover(List<String> photoURLs) {
        Random randomGenerator = new Random();
        int index = randomGenerator.nextInt(photoURLs.size());
        return photoURLs.get(index);
    }

    /**
     * Returns null when there is no rule or no match. Otherwise it returns the first match as a
     * String if isSingle is set, or else the whole List of Strings, and callers cast according to
     * that flag. Matches of pattern2 come after those of pattern, so with isSingle the first
     * pattern wins whenever it matched at all.
     */
    public static Object parseValueFrom(String html, ParseBase parseModel, boolean isSingle, String[] removedStrings) {
        if (parseModel == null) {
            return null;
        }
        List<String> list = parseWithRegex(html, parseModel.getPattern(), parseModel, removedStrings);
        if (parseModel.getPattern2() != null) {
            List<String> results2 = parseWithRegex(html, parseModel.getPattern2(), parseModel, removedStrings);
            list.addAll(results2);
        }
        if (list.size() == 0) return null;
        else if (isSingle) return list.get(0);
        else return list;
    }

    public static List<String> parseWithRegex(String html, String regex, ParseBase parseModel, String[] removedStrings) {
        ArrayList<String> listMediaURL = new ArrayList<>();
        ArrayList<String> listTmp = new ArrayList<>();
        // The regex is compiled on every call, and an invalid pattern throws
        // PatternSyntaxException to the caller.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            String thisUrl = matcher.group();
            listTmp.add(thisUrl);
        }

        for (String aURL : listTmp) {
            String mediaURL = aURL;
            if (parseModel.getRegexRemoved() != null) {
                // replaceAll treats regexRemoved as a regex, unlike the literal replace calls that
                // follow.
                mediaURL = mediaURL.replaceAll(parseModel.getRegexRemoved(), "");
            }
            if (parseModel.getRemoved() != null) {
                for (String remove : parseModel.getRemoved()) {
                    mediaURL = mediaURL.replace(remove, "");
                }
            }
            // Only &amp; and &quot; are decoded. The quote that &quot; turns into is then stripped
            // by refineURL.
            mediaURL = mediaURL.replace("&amp;", "&").replace("&quot;","\"");
            if (parseModel.getPrefix() != null) {
                mediaURL = parseModel.getPrefix() + mediaURL;
            }
            if (parseModel.getSuffix() != null) {
                mediaURL += parseModel.getSuffix();
            }
            if (removedStrings != null) {
                for(String removed : removedStrings){
                    mediaURL = mediaURL.replace(removed, "");
                }
            }

            mediaURL = refineURL(mediaURL);

            listMediaURL.add(mediaURL);
        }
        return listMediaURL;
    }

    /**
     * Builds one Album per album-rule match, in match order, and the i-th cover-rule match goes to
     * the i-th album. parseValueFrom never returns an empty list, so once past the null check the
     * loop runs at least once and the result is never null.
     */
    public static ArrayList<Album> getListAlbum(String html, SitePhoto sitePhoto) {
        List<String> albumURLs = (List<String>) parseValueFrom(html, sitePhoto.getAlbum(), false, null);
        if (albumURLs == null) {
            return new ArrayList<>();
        }
        List<String> coverURLs = getListCover(html, sitePhoto.getCover());
        int count = 0;
        ArrayList<Album> listAlbum = null;
        for (String albumURL : albumURLs) {
            Album album = new Album();
            album.setUrl(albumURL);

            String albumName = "";
            try {
                URI uri = null;
                if (albumURL.endsWith("/")) {
                    uri = new URI(albumURL.substring(0, albumURL.length() - 1));
                } else {
                    uri = new URI(albumURL);
                }
                String path = uri.getPath();
                albumName = path.substring(path.lastIndexOf('/') + 1);
                // A URL with an empty last segment, such as a bare host, falls back to the whole
                // URL.
                if (albumName.equalsIgnoreCase("")) {
                    albumName = albumURL;
                }
            } catch (Exception e) {
                e.printStackTrace();
                albumName = albumURL;
            }

            // When the name fell back to the whole URL, this empties it, so such albums get an
            // empty name; any other segment is shorter than the URL and stays unchanged.
            albumName = albumName.replace(albumURL, "");

            // Separators and extension words become spaces: "summer-pics_2" turns into "summer
            // pics 2", and "page.html" into "page. ".
            String[] charRemoves = new String[]{"-", "_", "/", "\\", "php", "html", "htm", "threads"};
            for (String charRemove : charRemoves) {
                albumName = albumName.replace(charRemove, " ");
            }

            // Only the title rule's removed list is used here; the rule's patterns are not run
            // against the HTML.
            if (sitePhoto.getTitle() != null) {
                List<String> replaceStringInAlbumTitle = sitePhoto.getTitle().getRemoved();
                if (replaceStringInAlbumTitle != null) {
                    for (String item : replaceStringInAlbumTitle) {
                        albumName = albumName.replace(item, "");
                    }
                }
            }
            // A name of three or more characters gets a capital first letter and lowercase for the
            // rest, so "summer pics 2" becomes "Summer pics 2"; shorter names keep their case.
            if (albumName.length() > 2) {
                albumName = albumName.substring(0, 1).toUpperCase() + albumName.substring(1).toLowerCase();
            }
            album.setName(albumName);

            // Covers are paired by position. A missing cover, or one that fails verifyUrl, leaves
            // the album without a cover, and extra covers are ignored.
            if (coverURLs != null) {
                if (count < coverURLs.size()) {
                    String coverURL = coverURLs.get(count);
                    if (verifyUrl(coverURL)) album.setCoverURL(coverURL);
                }
            }

            count++;

            if (listAlbum == null) {
                listAlbum = new ArrayList<Album>();
            }
            listAlbum.add(album);
        }
        return listAlbum;
    }

    /**
     * Uses the same pairing and naming as getListAlbum, with two differences: the movie rule's
     * prefix is also removed from the name, and "/", "\" and "threads" are not replaced. A name
     * that fell back to the whole URL is kept, because no replace of the URL follows.
     */
    public static ArrayList<Movie> getListMovie(String html, SiteMovie siteMovie) {
        List<String> movieURLs = (List<String>) parseValueFrom(html, siteMovie.getMovieURL(), false, null);
        if (movieURLs == null) {
            return new ArrayList<Movie>();
        }
        List<String> coverURLs = getListCover(html, siteMovie.getCover());
        int count = 0;
        ArrayList<Movie> listMovie = null;
        for (String movieURL : movieURLs) {
            Movie movie = new Movie();
            movie.setUrl(movieURL);

            String videoName = "";
            try {
                URI uri = null;
                if (movieURL.endsWith("/")) {
                    uri = new URI(movieURL.substring(0, movieURL.length() - 1));
                } else {
                    uri = new URI(movieURL);
                }
                String path = uri.getPath();
                videoName = path.substring(path.lastIndexOf('/') + 1);
                if (videoName.equalsIgnoreCase("")) {
                    videoName = movieURL;
                }
            } catch (Exception e) {
                e.printStackTrace();
                videoName = movieURL;
            }

            // getMovieURL() cannot be null here, since a null rule makes parseValueFrom return
            // null and the method return early; parseWithRegex already prepended this prefix to
            // each URL.
            if (siteMovie.getMovieURL().getPrefix() != null) {
                videoName = videoName.replace(siteMovie.getMovieURL().getPrefix(), "");
            }

            String[] charRemoves = new String[]{"-", "_", "php", "html", "htm"};
            for (String charRemove : charRemoves) {
                videoName = videoName.replace(charRemove, " ");
            }

            if (siteMovie.getTitle() != null) {
                List<String> replaceStringInMovieTitle = siteMovie.getTitle().getRemoved();
                if (replaceStringInMovieTitle != null) {
                    for (String item : replaceStringInMovieTitle) {
                        videoName = videoName.replace(item, "");
                    }
                }
            }
            if (videoName.length() > 2) {
                videoName = videoName.substring(0, 1).toUpperCase() + videoName.substring(1).toLowerCase();
            }
            movie.setName(videoName);

            if (coverURLs != null) {
                if (count < coverURLs.size()) {
                    String coverURL = coverURLs.get(count);
                    if (verifyUrl(coverURL)) movie.setCoverURL(coverURL);
                }
            }

            count++;
            if (listMovie == null) {
                listMovie = new ArrayList<Movie>();
            }
            listMovie.add(movie);
        }
        return (listMovie.size() == 0) ? null : listMovie;
    }

    /**
     * Returns null when the photo rule is missing or matches nothing. Otherwise it returns a
     * possibly empty list of distinct URLs in no fixed order. A URL is kept only if it passes
     * verifyUrl and does not contain "VFC".
     */
    public static List<String> getListPhotoURL(String html, SitePhoto sitePhoto) {
        // These literals are deleted after the prefix and suffix are added, which drops the quote
        // marks and img-tag text around a matched src.
        String[] removes = new String[]{"img src=\"", "img src = \"", "Thum/Thum-", "alt='", "'", "\"","^\\s*", "img src='"};
        List<String> photos = (List<String>) parseValueFrom(html, sitePhoto.getPhoto(), false, removes);
        if (photos == null) return null;
        List<String> photoURLs = new ArrayList<String>();
        for (String photoURL : photos) {
            if (!photoURL.contains("jpg") && !photoURL.contains("png") && !photoURL.contains("gif")) {
                photoURL = photoURL + ".jpg";
            }
            photoURL = refineURL(photoURL);
            if (!photoURL.contains("VFC") && verifyUrl(photoURL)) photoURLs.add(photoURL);
        }
        // Copying through a HashSet drops duplicate URLs but loses match order.
        HashSet<String> hashSetPhotos = new HashSet<String>();
        hashSetPhotos.addAll(photoURLs);
        photoURLs.clear();
        photoURLs.addAll(hashSetPhotos);
        return photoURLs;
    }

    /**
     * Walks the string in 1000-character windows, with end clamped to the length. For a length of
     * 2500, i runs from 0 to 2 and gives [0,1000), [1000,2000) and [2000,2500). A length of
     * exactly 2000 ends with the empty window [2000,2000).
     */
    public static void logLongStr(String veryLongString) {
        int maxLogSize = 1000;
        for (int i = 0; i <= veryLongString.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > veryLongString.length() ? veryLongString.length() : end;
        }
    }

    public static String refineURL(String url) {
        return url.replace("//", "/")
                .replace("http:/", "http://")
                .replace("https:/", "https://")
                .replace("\"", "");
    }

    /**
     * The whole string must match, because this uses matches() and not find(), so leading spaces
     * or trailing text fail.
     */
    public static boolean verifyUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    public static String getThumbFromHTML(String html) {
        String thumb = "";
        try {
            int indexOfJPG = html.indexOf("jpg");
            String strFromStartToJPG = html.substring(0, indexOfJPG);
            int indexOfLastHTTP = strFromStartToJPG.lastIndexOf("http");
            String strOfThumb = strFromStartToJPG.substring(indexOfLastHTTP);
            thumb = strOfThumb + "jpg";
        } catch (Exception e) {
            Log.d(K.TAG, "Cannot get thumb for video: " + html);
        }
        return thumb;
    }

    /**
     * Null when the site has no cover rule or the rule matches nothing; otherwise the matches in
     * page order, which the list builders pair with entries by index.
     */
    public static List<String> getListCover(String html, ParseBase parseModel) {
        List<String> coverURLs = null;
        if (parseModel != null) {
            coverURLs = (List<String>) parseValueFrom(html, parseModel, false, null);
        }
        return coverURLs;
    }

    public static String getMP4FileURLFromSource(String html, ParseBase parseModel) {
        String source = html.replace("&#8221;", "\"")
                .replace("&amp;", "&")
                .replace("&lt;", "<")
                .replace("&gt;", ">");

        String[] removes = new String[]{"\\"};
        String mp4FileURL = null;
        Object mp4FileObj = parseValueFrom(source, parseModel, true, removes);
        if (mp4FileObj == null) {
            mp4FileURL = null;
        } else {
            mp4FileURL = (String) mp4FileObj;
            if (!verifyUrl(mp4FileURL)) {
                mp4FileURL = null;
            }
        }
        return mp4FileURL;
    }
}
