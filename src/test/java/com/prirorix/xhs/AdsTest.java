/*
 * Drives the Photo tab through repeated visits to one site's media list and reads the ad events
 * back from Robolectric's log under the tag "Ads". With a limit of 2 views in the settings, the
 * second visit brings the interstitial and the fifth brings the reward video. The reward's start
 * time, stored in prefs, then silences ads for the 100 second interval set by settings, until the
 * test moves that start time into the past.
 */
package com.prirorix.xhs;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.prirorix.xhs.base.K;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Media-list visits bring the interstitial and the reward video; a reward blocks both. */
public class AdsTest extends AppHarness {

    private ActivityMedia activity;

    private static List<String> shownAds() {
        List<String> shown = new ArrayList<>();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Ads")) {
            // Keeps each message that contains " shown" and cuts it before " ad shown", so "Reward
            // video ad shown" yields "Reward video".
            if (log.msg.contains(" shown")) shown.add(log.msg.substring(0, log.msg.indexOf(" ad shown")));
        }
        return shown;
    }

    /** Opens the site's media list from the Photo tab and goes back to the grid. */
    private void visit() {
        ((GridView) shown(activity, 1).getView().findViewById(R.id.gvMagazine)).performItemClick(null, 0, 0);
        idle();
        assertTrue(shown(activity, 1) instanceof FragmentMediaList);
        activity.onBackPressed();
        idle();
    }

    @Test
    public void visitsShowTheInterstitialThenTheRewardWhichBlocksAdsForTheInterval() throws Exception {
        // Server up, version 1, and a limit of 2 media-list views.
        settings(0, 1, 2);
        put("Data/data0", "{site:[{name:'Pics', isActive:1, next:'page-1', category:[{url:'SITE/all/page-1', name:'All'}]}]}");
        activity = startMedia();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> shown(activity, 1).getView() != null
                && ((GridView) shown(activity, 1).getView().findViewById(R.id.gvMagazine)).getAdapter().getCount() == 1);
        // The banner loads with the site grid, before any visit.
        assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.startsWith("Banner ad loaded"));

        visit();
        assertTrue(shownAds().isEmpty());
        visit();
        assertEquals("[Interstitial]", shownAds().toString());
        visit();
        visit();
        assertEquals(1, shownAds().size());
        visit();
        assertEquals("[Interstitial, Reward video]", shownAds().toString());
        assertEquals(0, K.timeToShowInterstitial);
        // The block's start is stored in seconds, so it is compared with the clock divided by
        // 1000, within 5 seconds.
        long rewarded = activity.getPrefs().getLong(K.PREFS_blockAdStartTime, 0);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - rewarded) < 5);

        for (int i = 0; i < 5; i++) visit();
        assertEquals("blocked for 100 s", 2, shownAds().size());

        // Moving the stored start back 101 seconds puts it past the 100 second interval without
        // waiting.
        activity.getPrefs().edit().putLong(K.PREFS_blockAdStartTime, rewarded - 101).commit();
        visit();
        visit();
        // After the block, two more visits bring exactly one more interstitial, and the stored
        // start is reset to 0.
        assertEquals("[Interstitial, Reward video, Interstitial]", shownAds().toString());
        assertEquals("the block has ended", 0, activity.getPrefs().getLong(K.PREFS_blockAdStartTime, -1));
    }
}
