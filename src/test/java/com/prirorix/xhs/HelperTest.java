/*
 * Checks the parsing helpers in Helper against short inline HTML, using ParseBase rules made by
 * rule(). Each test calls one Helper method and compares its exact output, including the no-match
 * case: parseValueFrom and getListPhotoURL then give null, and getListAlbum gives an empty list.
 */
package com.prirorix.xhs;

import com.prirorix.xhs.model.Album;
import com.prirorix.xhs.model.Movie;
import com.prirorix.xhs.model.ParseBase;
import com.prirorix.xhs.model.SiteMovie;
import com.prirorix.xhs.model.SitePhoto;
import com.prirorix.xhs.util.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The parsing rules that the site screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    /**
     * Sets only pattern, prefix and removed strings. With no removed strings it stores null, not
     * an empty list, so the helpers also run with that field unset.
     */
    private static ParseBase rule(String pattern, String prefix, String... removed) {
        ParseBase rule = new ParseBase();
        rule.setPattern(pattern);
        rule.setPrefix(prefix);
        rule.setRemoved(removed.length == 0 ? null : Arrays.asList(removed));
        return rule;
    }

    @Test
    public void cleaningRunsInItsOrder() {
        ParseBase rule = rule("href=\"[^\"]+\"", "http://a.example", "/tmp");
        rule.setRegexRemoved("h[a-z]+=");
        // Traced: the match href="/tmp/pics/1&amp;2" loses href= to the regex and then /tmp, &amp;
        // becomes &, the prefix goes in front, and the suffix &amp;z ends as &z once amp; is taken
        // out.
        rule.setSuffix("&amp;z");
        // regexRemoved, removed, entities, prefix and suffix, removedStrings (in the suffix too), refineURL
        assertEquals(Arrays.asList("http://a.example/pics/1&2&z"),
                Helper.parseWithRegex("<a href=\"/tmp/pics/1&amp;2\">", rule.getPattern(), rule, new String[]{"amp;"}));

        // With pattern2 set, all matches of pattern come before those of pattern2, so "b1 a1 a2"
        // gives a1, a2, b1 and not text order. The true flag returns only the first match, a1, as
        // a String.
        rule = rule("a[0-9]", null);
        rule.setPattern2("b[0-9]");
        assertEquals(Arrays.asList("a1", "a2", "b1"), Helper.parseValueFrom("b1 a1 a2", rule, false, null));
        assertEquals("a1", Helper.parseValueFrom("b1 a1 a2", rule, true, null));
        assertNull(Helper.parseValueFrom("nothing", rule, false, null));
        assertNull(Helper.parseValueFrom("a1", null, false, null));
    }

    @Test
    public void albumsAreNamedFromTheirUrlAndPairedWithCoversByIndex() {
        SitePhoto site = new SitePhoto();
        site.setAlbum(rule("http://a\\.example/[a-z/._-]*", null));
        site.setTitle(rule(null, null, "best "));
        site.setCover(rule("cover:[^ ]+", null, "cover:"));
        // Names come from each album URL's last path part: best_my-trip.html becomes "My trip. "
        // once the title rule drops "best ", /ab gives ab, and a bare host gives an empty name.
        List<Album> albums = Helper.getListAlbum("http://a.example/album/best_my-trip.html http://a.example/ab"
                + " http://a.example/ cover:http://c.example/1.jpg cover:no_url", site);

        List<String> names = new ArrayList<>(), covers = new ArrayList<>();
        for (Album album : albums) {
            names.add(album.getName());
            covers.add(album.getCoverURL());
        }
        assertEquals(Arrays.asList("My trip. ", "ab", ""), names);
        // Covers pair with albums by position: the first cover is kept, cover:no_url gives null,
        // and the third album has no cover match, so it is null too.
        assertEquals(Arrays.asList("http://c.example/1.jpg", null, null), covers);
        assertEquals(0, Helper.getListAlbum("no albums", site).size());
    }

    @Test
    public void movieNamesLoseTheSitePrefix() {
        SiteMovie site = new SiteMovie();
        // /v/big_fish.php is named "Big fish. " and gets the prefix in its url, while a bare /
        // keeps / as its name.
        site.setMovieURL(rule("/[a-z/_.]*", "http://m.example"));
        List<Movie> movies = Helper.getListMovie("/v/big_fish.php /", site);
        assertEquals("Big fish. ", movies.get(0).getName());
        assertEquals("http://m.example/v/big_fish.php", movies.get(0).getUrl());
        assertEquals("/", movies.get(1).getName());
    }

    @Test
    public void photoUrlsAreFilteredAndGetJpgWhenTheyHaveNoImageType() {
        SitePhoto site = new SitePhoto();
        site.setPhoto(rule("img src=\"[^\"]+\"", null));
        // Traced: a.png is kept and b gets .jpg. The VFC path is dropped, Thum/Thum- is cut to
        // leave d.gif, and the repeated a.png and the non-URL are left out.
        List<String> photos = Helper.getListPhotoURL("img src=\"http://p.example/a.png\" img src=\"http://p.example/b\""
                + " img src=\"http://p.example/VFC/c.jpg\" img src=\"http://p.example/Thum/Thum-d.gif\""
                + " img src=\"http://p.example/a.png\" img src=\"not a url\"", site);
        assertEquals(new HashSet<>(Arrays.asList("http://p.example/a.png", "http://p.example/b.jpg", "http://p.example/d.gif")),
                new HashSet<>(photos));
        // The set comparison hides duplicates, so only this size check shows that the second a.png
        // was dropped.
        assertEquals(3, photos.size());
        assertNull(Helper.getListPhotoURL("no photos", site));
    }

    @Test
    public void movieFileUrlIsUnescapedAndMustBeValid() {
        ParseBase rule = rule("http:[^\"]+\\.mp4", null);
        // Escaped slashes are turned back into /. A match that holds a space is not a valid URL
        // and yields null.
        assertEquals("http://v.example/x.mp4", Helper.getMP4FileURLFromSource("file:\"http:\\/\\/v.example\\/x.mp4\"", rule));
        assertNull(Helper.getMP4FileURLFromSource("file:\"http://v.example/my movie.mp4\"", rule));
        assertNull(Helper.getMP4FileURLFromSource("no file", rule));
    }
}
