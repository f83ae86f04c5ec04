/*
 * Bridges page JavaScript to the video player. processHTML receives HTML text, logs it, and posts
 * parsing to the WebView's thread, where ActivityVideoPlayer extracts resolutions.
 */
package com.prirorix.xhs;

import android.webkit.JavascriptInterface;

import com.prirorix.xhs.base.K;
import com.prirorix.xhs.model.SiteMovie;

// Receives page HTML from JavaScript and hands it to the player
class LoadListener {

    private ActivityVideoPlayer activityVideoPlayer;
    private SiteMovie siteMovie;


    public LoadListener(ActivityVideoPlayer activity, SiteMovie siteMovie) {
        this.activityVideoPlayer = activity;
        this.siteMovie = siteMovie;
    }

    /**
     * JavaScript interface methods run on a WebView background thread. Posting through webView
     * moves getResolutionsFrom onto the thread that owns the view.
     */
    @JavascriptInterface
    public void processHTML(final String html) {

        K.logLong(html);
        activityVideoPlayer.webView.post(new Runnable() {
            @Override
            public void run() {
                activityVideoPlayer.getResolutionsFrom(html);
            }
        });

    }
}
