/*
 * Plays a movie whose page address and per-site parsing rules arrive as serialised extras, taking
 * a route chosen by the site's TypeToPlayMovie. For the JS-loaded type, the page loads in a hidden
 * WebView, and each finished page's HTML is sent to LoadListener through the HTMLOUT bridge. For
 * the view-source and JWPlayer types, getHTMLSource fetches the HTML and the callback moves the
 * work to the main thread. From there it either loads the extracted player URL in the web view or
 * parses an MP4 link for each resolution and plays the first one in the video view. Web requests
 * whose URL contains none of the site's allowed domain fragments are blocked, and pauses and back
 * presses trigger showVideoAd.
 */
package com.prirorix.xhs;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prirorix.xhs.base.BaseActivity;
import com.prirorix.xhs.base.K;
import com.prirorix.xhs.model.Movie;
import com.prirorix.xhs.model.ParseBase;
import com.prirorix.xhs.model.Resolution;
import com.prirorix.xhs.model.SiteMovie;
import com.prirorix.xhs.model.TypeToPlayMovie;
import com.prirorix.xhs.util.Helper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class ActivityVideoPlayer extends BaseActivity {

    public WebView webView;
    private ProgressBar progressBar;
    private CustomVideoView viewVideo;
    private MediaController mc;
    private Movie movie = null;
    private SiteMovie siteMovie;
    private VideoType videoType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        initAds();

        // movie and siteMovie stay null when no extras are sent. Every later step dereferences
        // them, so callers must supply both.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            movie = (Movie) bundle.getSerializable("movie");
            siteMovie = (SiteMovie) bundle.getSerializable("siteMovie");
        }

        viewVideo = findViewById(R.id.viewVideo);
        webView = findViewById(R.id.webView);
        // The web view stays hidden. It only loads pages so their HTML can be read, while the
        // video view shows playback.
        webView.setVisibility(View.INVISIBLE);
        progressBar = findViewById(R.id.progressBar);

        // JavaScript is needed both for the site's own scripts and for the call injected in
        // onPageFinished. DOM storage lets such pages keep local state.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // LoadListener is exposed to page scripts as window.HTMLOUT, and the snippet in
        // onPageFinished calls its processHTML with the page markup.
        webView.addJavascriptInterface(new LoadListener(this, siteMovie), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // An empty answer blocks the request; null lets the web view load it.
                if (!isURLAllowed(url))
                    return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
                else
                    return super.shouldInterceptRequest(view, url);
            }

            // The request-object overload is used from API 21 on, while the string overload covers
            // older systems. Both apply the same allow list.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (!isURLAllowed(request.getUrl().toString()))
                    return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
                else
                    return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (siteMovie.getListDomainAllowRequest() != null) {
                    for (String str : siteMovie.getListDomainAllowRequest()) {
                        if (url.contains(str)) {
                            K.log("LOAD REQUEST: " + url);
                            return false;
                        }
                    }
                }
                K.log("BLOCKED: " + url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Rebuilds the whole document as one string by wrapping the html element's inner
                // markup in html tags, because innerHTML leaves out the element's own tag. This
                // runs after every page that finishes loading.
                view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
        });

        mc = new MediaController(this);
        // Every pause reported by the custom view triggers showVideoAd, while play events are only
        // printed.
        viewVideo.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
            @Override
            public void onPlay() {
                System.out.println("Play!");
            }

            @Override
            public void onPause() {
                System.out.println("Pause!");

                showVideoAd();
            }
        });

        getVideoAndPlayNewWay();
    }

    /**
     * Checks the URL against each allowed fragment as a substring, and the first match admits it.
     * For example, a fragment "cdn." admits any URL containing that text anywhere, including in
     * its query. A null list blocks every URL.
     */
    public boolean isURLAllowed(String url) {
        if (siteMovie.getListDomainAllowRequest() != null) {
            for (String str : siteMovie.getListDomainAllowRequest()) {
                if (url.contains(str)) {
                    K.log("LOAD REQUEST: " + url);
                    return true;
                }
            }
        }
        K.log("BLOCKED: " + url);
        return false;
    }

    @Override
    public void onBackPressed() {
        // The ad is shown after super.onBackPressed has already begun finishing the activity.
        super.onBackPressed();

        K.log("BACK");

        showVideoAd();
    }

    private void getVideoAndPlayNewWay() {

        progressBar.setVisibility(View.VISIBLE);

        // Any type other than the three handled here leaves the progress bar visible with nothing
        // loading.
        TypeToPlayMovie typeToPlayMovie = siteMovie.getTypeToPlayMovie();
        if (typeToPlayMovie == TypeToPlayMovie.mp4FileAfterJSLoaded) {
            webView.loadUrl(movie.getUrl());
        }
        else if (typeToPlayMovie == TypeToPlayMovie.mp4FileInsideViewSource || typeToPlayMovie == TypeToPlayMovie.playWithJWPlayer) {
            getSourceAndPlayInWebViewNewWay(typeToPlayMovie);
        }
    }

    private void getSourceAndPlayInWebViewNewWay(final TypeToPlayMovie typeToPlayMovie) {

        // The callback is registered before getHTMLSource starts the fetch, so the result has a
        // listener to reach.
        setOnGetHTMLSource(new OnGetHTMLSource() {
            @Override
            public void onGetHTMLSouceSuccess(final String sourceHTML) {

                if (sourceHTML == null) {
                    // Called on OkHttp's thread, where a toast cannot be shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCannotPlayToast();
                        }
                    });
                }
                else {
                    final Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The result is used only while isActivityAndFragmentExist reports
                            // true.
                            if (isActivityAndFragmentExist()) {
                                if (typeToPlayMovie == TypeToPlayMovie.playWithJWPlayer) {

                                    // The site's JWPlayer rule extracts the player page URL from
                                    // the fetched HTML. Loading that URL in the web view then
                                    // passes that page's HTML to LoadListener once it finishes.
                                    String jwPlayerURL = Helper.getMP4FileURLFromSource(sourceHTML, siteMovie.getMovieJWPlayer());
                                    if (jwPlayerURL == null)
                                        showCannotPlayToast();
                                    else {
                                        getMP4FileFromJWPlayer(jwPlayerURL);
                                    }
                                }
                                else {
                                    getResolutionsFrom(sourceHTML);
                                }
                            }
                        }
                    };

                    // If there is no main handler, the runnable is not posted and the result is
                    // dropped.
                    if (getMainHandler() != null)
                        getMainHandler().post(myRunnable);
                }
            }
        });

        getHTMLSource(movie.getUrl(), null);
    }

    private void getMP4FileFromJWPlayer(String url) {
        webView.loadUrl(url);
    }

    public void playVideo(ArrayList<Resolution> resolutions) {

        // Playback moves to the video view. Only the first resolution is played, and the list
        // follows the order of the site's movie file rules.
        webView.setVisibility(View.INVISIBLE);

        try {
            viewVideo.setVisibility(View.VISIBLE);
            mc.setAnchorView(viewVideo);
            mc.setMediaPlayer(viewVideo);

            Uri uri = resolutions.get(0).getUrl();

            K.log("Playing video: " + uri);

            viewVideo.setVideoURI(uri);
            viewVideo.setMediaController(mc);
            viewVideo.requestFocus();
            viewVideo.start();
        }
        catch (Exception e) {
            // Errors while setting up playback are only printed, and nothing is shown to the user.
            e.printStackTrace();
        }
    }

    public void getResolutionsFrom(String sourceHTML) {
        // The spinner is hidden before parsing, so it also disappears when no video is found.
        progressBar.setVisibility(View.GONE);

        if (sourceHTML == null) {
            showCannotPlayToast();
        }
        else {

            ArrayList<Resolution> resolutions = null;

            // Each ParseBase rule is tried on the same HTML. For example, with rules for two
            // resolutions where only the second matches, the list holds one entry named after that
            // rule's resolution, and that entry is played.
            for (ParseBase pa : siteMovie.getMovieFile()) {
                String resolutionURL = Helper.getMP4FileURLFromSource(sourceHTML, pa);
                if (resolutionURL != null) {
                    Resolution res = new Resolution();
                    res.setUrl(Uri.parse(resolutionURL));
                    res.setName(pa.getResolution());

                    if (resolutions == null) {
                        resolutions = new ArrayList<>();
                    }

                    resolutions.add(res);
                }
            }

            // The list is created only on the first match, so null means that no rule matched.
            if (resolutions == null)
                showCannotPlayToast();
            else {
                if (resolutions.size() == 0)
                    showCannotPlayToast();
                else
                    playVideo(resolutions);
            }
        }
    }

    public void showCannotPlayToast() {
        Toast.makeText(ActivityVideoPlayer.this, getString(R.string.cannotPlayVideo), Toast.LENGTH_SHORT).show();
    }

    public void clickDone(View v) {
        finish();
    }
}
