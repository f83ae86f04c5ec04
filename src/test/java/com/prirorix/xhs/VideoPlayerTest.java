/*
 * Starts ActivityVideoPlayer with a Movie and a SiteMovie in its intent, set up by play(), and
 * checks each TypeToPlayMovie. One mode reads the file from the fetched page, one loads the embed
 * page that movieJWPlayer finds into the web view, and one loads the movie page straight into the
 * web view. In the web view modes, the file is taken from the HTML handed back through HTMLOUT.
 * The tests also check that the web view blocks hosts outside listDomainAllowRequest, that pause
 * and back log interstitials under the Ads tag, and that no file found ends in the cannot-play
 * toast.
 */
package com.prirorix.xhs;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.prirorix.xhs.model.Movie;
import com.prirorix.xhs.model.ParseBase;
import com.prirorix.xhs.model.SiteMovie;
import com.prirorix.xhs.model.TypeToPlayMovie;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A movie plays by its site's typeToPlayMovie. */
public class VideoPlayerTest extends AppHarness {

    private static ParseBase rule(String pattern, String resolution) {
        ParseBase rule = new ParseBase();
        rule.setPattern(pattern);
        rule.setResolution(resolution);
        return rule;
    }

    /** Starts the player with the extras FragmentMediaList gives it. */
    private ActivityVideoPlayer play(TypeToPlayMovie type, String path) {
        // site is AppHarness's base for served pages, and the movie file patterns match it as an
        // http host of digits, dots and a port.
        Movie movie = new Movie();
        movie.setUrl(site + path);
        SiteMovie siteMovie = new SiteMovie();
        siteMovie.setTypeToPlayMovie(type);
        siteMovie.setListDomainAllowRequest(Arrays.asList("127.0.0.1"));
        siteMovie.setMovieJWPlayer(rule("http://[0-9.:]+/embed/[0-9]+", null));
        // The 720 rule comes first, and a page listing the 360 file before the 720 file still
        // plays 720. A page with only a 360 file plays that one.
        siteMovie.setMovieFile(Arrays.asList(rule("http://[0-9.:]+/media/[a-z]+-720.mp4", "720p"),
                rule("http://[0-9.:]+/media/[a-z]+-360.mp4", "360p")));
        Intent intent = new Intent().putExtra("movie", movie).putExtra("siteMovie", siteMovie);
        return Robolectric.buildActivity(ActivityVideoPlayer.class, intent).setup().get();
    }

    private static String playing(ActivityVideoPlayer player) {
        // Reads the URI given to the VideoView. It is null while nothing plays.
        return shadowOf((android.widget.VideoView) player.findViewById(R.id.viewVideo)).getVideoURIString();
    }

    /** What the web view does when its page has loaded: the page's HTML comes back through HTMLOUT. */
    private void pageFinished(ActivityVideoPlayer player, String html) {
        ShadowWebView web = shadowOf(player.webView);
        // onPageFinished is fired by hand. The client answers by loading a javascript: URL that
        // calls HTMLOUT.processHTML, and the test then hands the HTML to that interface.
        web.getWebViewClient().onPageFinished(player.webView, web.getLastLoadedUrl());
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        ((LoadListener) web.getJavascriptInterface("HTMLOUT")).processHTML(html);
        idle();
    }

    private static int interstitials() {
        // Each interstitial request is counted from log lines under the Ads tag that start with
        // Interstitial.
        return (int) ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith("Interstitial")).count();
    }

    @Test
    public void fileInsideViewSourcePlaysTheFirstResolutionAndPauseAsksForTheInterstitial() throws Exception {
        pages.put("/watch/one", "<source src=\"" + site + "/media/one-360.mp4\"><source src=\"" + site + "/media/one-720.mp4\">");
        ActivityVideoPlayer player = play(TypeToPlayMovie.mp4FileInsideViewSource, "/watch/one");
        waitFor(() -> playing(player) != null);
        assertEquals(site + "/media/one-720.mp4", playing(player));

        ((CustomVideoView) player.findViewById(R.id.viewVideo)).pause();
        // Pausing the video asks for one interstitial, and back asks for a second before the
        // screen finishes.
        assertEquals(1, interstitials());
        player.onBackPressed();
        assertEquals(2, interstitials());
        assertTrue(player.isFinishing());
    }

    @Test
    public void jwPlayerPageIsLoadedInTheWebViewAndItsHtmlGivesTheFile() throws Exception {
        pages.put("/film/2", "<iframe src='" + site + "/embed/2'></iframe>");
        ActivityVideoPlayer player = play(TypeToPlayMovie.playWithJWPlayer, "/film/2");
        // The player fetches /film/2, finds the embed URL with the movieJWPlayer rule and loads
        // that URL into the web view.
        waitFor(() -> (site + "/embed/2").equals(shadowOf(player.webView).getLastLoadedUrl()));
        pageFinished(player, "<html>file: \"" + site + "/media/two-360.mp4\"</html>");
        assertEquals(site + "/media/two-360.mp4", playing(player));
    }

    @Test
    public void fileAfterJsLoadedGoesStraightIntoTheWebView() {
        ActivityVideoPlayer player = play(TypeToPlayMovie.mp4FileAfterJSLoaded, "/js/3");
        // In this mode the movie URL goes into the web view at once.
        assertEquals(site + "/js/3", shadowOf(player.webView).getLastLoadedUrl());
        pageFinished(player, "<html><video src='" + site + "/media/three-720.mp4'></html>");
        assertEquals(site + "/media/three-720.mp4", playing(player));
        // The player fetches no page itself in this mode.
        assertTrue(requests.isEmpty());
    }

    private static WebResourceRequest request(String url) {
        // Answers every method call, getUrl included, with the parsed Uri.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void theWebViewLoadsOnlyTheSitesAllowedDomains() {
        ActivityVideoPlayer player = play(TypeToPlayMovie.mp4FileAfterJSLoaded, "/js/4");
        WebViewClient client = shadowOf(player.webView).getWebViewClient();
        String allowed = site + "/media/four.mp4", other = "http://ads.example/pop.js";
        // Through both overloads, null lets an allowed URL load normally and a non-null response
        // replaces a request to any other host.
        assertNull(client.shouldInterceptRequest(player.webView, allowed));
        assertNotNull(client.shouldInterceptRequest(player.webView, other));
        assertNull(client.shouldInterceptRequest(player.webView, request(allowed)));
        assertNotNull(client.shouldInterceptRequest(player.webView, request(other)));
        // Navigation is stopped only for hosts outside the allowed list.
        assertFalse(client.shouldOverrideUrlLoading(player.webView, allowed));
        assertTrue(client.shouldOverrideUrlLoading(player.webView, other));
    }

    @Test
    public void nothingFoundShowsTheCannotPlayToast() throws Exception {
        // An .avi link matches no movieFile rule, so the toast shows and no video starts.
        pages.put("/watch/none", "<p>no file here: " + site + "/media/none.avi</p>");
        ActivityVideoPlayer player = play(TypeToPlayMovie.mp4FileInsideViewSource, "/watch/none");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(player.getString(R.string.cannotPlayVideo), ShadowToast.getTextOfLatestToast());
        assertNull(playing(player));

        ShadowToast.reset();
        // A path with no page served ends in the same toast in the embed mode.
        play(TypeToPlayMovie.playWithJWPlayer, "/missing");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(player.getString(R.string.cannotPlayVideo), ShadowToast.getTextOfLatestToast());
    }
}
