/*
 * The test classes here extend this Robolectric-run base. Before each test it starts Firebase's
 * provider, resets the interstitial counter and starts a JDK HttpServer on a free loopback port.
 * Tests fill pages by path and read requests and cookies back, and site holds the base URL that
 * the configuration and pages use. put turns lenient JSON into maps and lists for the Firebase
 * database, and the other helpers run the main looper, wait on conditions, and reach the fragment
 * that a tab shows.
 */
package com.prirorix.xhs;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.provider.FirebaseInitProvider;
import com.prirorix.xhs.base.K;
import com.prirorix.xhs.util.HostFragment;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a site server on loopback (path and query to page; the rest is 404, each
 * request recorded), server content put into the database stand-in, and the app started as the
 * host starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * These are synchronized because the server thread reads pages and appends to requests and
     * cookies while the test thread uses them.
     */
    final Map<String, String> pages = Collections.synchronizedMap(new HashMap<String, String>());
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Holds one entry per request, parallel to requests; a request without a Cookie header records
     * the string "null", because String.valueOf turns null into that text.
     */
    final List<String> cookies = Collections.synchronizedList(new ArrayList<String>());
    String site;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Android starts Firebase's provider with the process; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // The counter is static and would otherwise carry view counts from one test into the next.
        K.timeToShowInterstitial = 0;
        // Port 0 lets the system pick a free port, and a backlog of 0 selects the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The lookup key is the path with its query, for example "/all/page-3", which is also
            // what requests records.
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            String page = pages.get(uri);
            byte[] body = (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8);
            // Paths with no page answer 404 with the body "not found".
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        site = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Puts content into the database stand-in; json is lenient JSON, with SITE for the server. */
    void put(String path, String json) throws Exception {
        // SITE is replaced before parsing, so "SITE/all/page-1" becomes the loopback URL of the
        // running server.
        FirebaseDatabase.getInstance().getReference().child(path)
                .setValue(plain(new JSONObject(json.replace("SITE", site))));
    }

    void settings(int serverDown, int version, int maxViews) throws Exception {
        // The version goes in as a string, and blockAdInterval is fixed at 100, which AdsTest
        // relies on.
        put("Settings", "{isServerDown:" + serverDown + ", currentAndroidVersion:'" + version
                + "', blockAdInterval:100, numberOfMaxViewBeforeShowAdAndroid:" + maxViews + "}");
    }

    /**
     * Firebase's setValue takes maps, lists and plain values rather than org.json types, so arrays
     * become lists and objects become maps, recursively; any other value passes through unchanged.
     */
    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(plain(((JSONArray) value).get(i)));
            return list;
        }
        if (!(value instanceof JSONObject)) return value;
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, plain(((JSONObject) value).get(key)));
        }
        return map;
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows ten seconds of wall-clock time; each round runs the main looper, checks the
        // condition, then sleeps 20 ms so that background loads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            // The failure message lists the requests seen, showing which pages were or were not
            // asked for.
            if (System.currentTimeMillis() > end) fail("timed out; requests: " + requests);
            Thread.sleep(20);
        }
    }

    /** Runs the main thread's work, frames (layout) included. */
    void idle() {
        // Five rounds of 20 ms of looper time, 100 ms in all, so that posted work and the work it
        // posts in turn both run.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    ActivityMedia startMedia() {
        ActivityMedia activity = Robolectric.buildActivity(ActivityMedia.class).setup().get();
        idle();
        return activity;
    }

    /** The fragment that a tab shows now: its site grid, or what was opened in it. */
    static Fragment shown(ActivityMedia activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Relies on the adapter returning its stored tab fragments rather than new ones, so the
        // child manager holds what the tab displays now.
        HostFragment host = (HostFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        return host.getChildFragmentManager().findFragmentById(R.id.hostedFragment);
    }

    /** The names shown by a grid's cells. */
    static List<String> names(GridView grid, int labelId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh with getView and no convert view, so every item is read,
            // not only the ones on screen.
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(labelId)).getText().toString());
        }
        return names;
    }
}
