/*
 * Drives ActivityMedia through AppHarness. Each test seeds settings and Data nodes in the Firebase
 * database, starts the screen and waits on the tab grids. The tests cover device registration in
 * prefs and under Users, the Mixpanel distinct id, and the movie (tab 0) and photo (tab 1) site
 * lists. They also check the reload when the device's Users entry changes, that a destroyed screen
 * stops reacting, and the maintenance and update dialogs.
 */
package com.prirorix.xhs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.prirorix.xhs.base.K;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and registration, the site lists, server notices. */
public class MediaActivityTest extends AppHarness {

    /**
     * data0 holds an active and an inactive photo site, two movie sites and two categories, and
     * data7 adds one more photo site. The tests show that only active sites appear and that photo
     * sites from both nodes reach tab 1.
     */
    private void sites() throws Exception {
        put("Data/data0", "{site:[{name:'Photo A', isActive:1, category:[{url:'SITE/a'}]},"
                + " {name:'Photo Off', isActive:0}],"
                + " siteMovie:[{name:'Movie A', isActive:1}, {name:'Movie B VIDEOS', isActive:1}],"
                + " category:[{name:'Hai', nameEn:'Funny', keyword:'funny'}, {name:'Buon', nameEn:'Sad', keyword:'sad'}]}");
        put("Data/data7", "{site:[{name:'Photo B', isActive:1}]}");
    }

    /**
     * Reads the whole Users node once. idle() lets the single-value listener fire before value[0]
     * is returned, and the result is null when there is no Users node. The one-element array
     * carries the value out of the anonymous listener.
     */
    private Map<String, Object> users() {
        final Map<String, Object>[] value = new Map[1];
        FirebaseDatabase.getInstance().getReference().child("Users").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Map.class);
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /**
     * Looks the view up in the fragment that AppHarness.shown reports for the given tab.
     */
    private static GridView grid(ActivityMedia activity, int tab, int id) {
        return AppHarness.shown(activity, tab).getView().findViewById(id);
    }

    @Test
    public void firstLaunchRegistersTheDeviceAndFillsBothTabs() throws Exception {
        settings(0, 1, 5);
        sites();
        ActivityMedia activity = startMedia();
        waitFor(() -> grid(activity, 1, R.id.gvMagazine).getAdapter().getCount() > 0);

        SharedPreferences prefs = activity.getPrefs();
        String id = prefs.getString(K.PREFS_DeviceID, "");
        // Registration stores a flag and a device id in prefs. It also writes one Users entry
        // keyed by that id, holding the anonymous user's uid as auth and "Android" as os.
        assertTrue(prefs.getBoolean(K.PREFS_IS_DEVICE_REGISTERED, false));
        Map<String, Object> users = users();
        assertEquals(1, users.size());
        Map<String, Object> device = (Map<String, Object>) users.get(id);
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), device.get("auth"));
        assertEquals("Android", device.get("os"));
        // Mixpanel's distinct id is set to the same device id.
        assertEquals(id, MixpanelAPI.getInstance(activity, activity.getString(R.string.mixpanel_token)).getDistinctId());

        // Photo Off is missing because it has isActive 0, while Photo B from data7 joins Photo A.
        // The category grid shows nameEn, not name.
        assertEquals(Arrays.asList("Movie A", "Movie B VIDEOS"), names(grid(activity, 0, R.id.gvMagazine), R.id.lblName));
        assertEquals(Arrays.asList("Photo A", "Photo B"), names(grid(activity, 1, R.id.gvMagazine), R.id.lblName));
        assertEquals(Arrays.asList("Funny", "Sad"), names(grid(activity, 0, R.id.gvCategory), R.id.lblCategory));
        assertEquals("Video", ((TextView) AppHarness.shown(activity, 0).getView().findViewById(R.id.tvTitle)).getText());
        assertEquals(View.GONE, AppHarness.shown(activity, 1).getView().findViewById(R.id.layoutSearch).getVisibility());
        // A null latest dialog means no dialog was shown at all, so these settings bring neither a
        // maintenance nor an update notice.
        assertNull("the same version asks for no update", ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterLaunchSkipsRegistrationAndReloadsWhenTheDeviceIdChanges() throws Exception {
        // Prefs already marked as registered with id dev1 mean no sign-in and no write under
        // Users.
        activityPrefs().edit().putBoolean(K.PREFS_IS_DEVICE_REGISTERED, true).putString(K.PREFS_DeviceID, "dev1").commit();
        settings(0, 1, 5);
        sites();
        ActivityMedia activity = startMedia();
        waitFor(() -> grid(activity, 0, R.id.gvMagazine).getAdapter().getCount() == 2);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(users());

        // A change to data0 alone does not refresh the grid, and its count stays 2. Only the write
        // to Users/dev1/id triggers the reload. After it, tab 0 shows Movie C, and tab 1 shows
        // only Photo B because the new data0 has no site list.
        put("Data/data0", "{siteMovie:[{name:'Movie C', isActive:1}]}");
        idle();
        assertEquals(2, grid(activity, 0, R.id.gvMagazine).getAdapter().getCount());
        FirebaseDatabase.getInstance().getReference().child("Users/dev1/id").setValue("reload");
        waitFor(() -> grid(activity, 0, R.id.gvMagazine).getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Movie C"), names(grid(activity, 0, R.id.gvMagazine), R.id.lblName));
        assertEquals(Arrays.asList("Photo B"), names(grid(activity, 1, R.id.gvMagazine), R.id.lblName));
    }

    @Test
    public void aSignedInDeviceWhoseRegistrationFailedIsRegisteredAtTheNextLaunch() throws Exception {
        settings(0, 1, 5);
        sites();
        // The user is already signed in, but the prefs hold no registered flag. The screen still
        // registers the device and reuses this uid as auth.
        FirebaseAuth.getInstance().signInAnonymously();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        ActivityMedia activity = startMedia();
        waitFor(() -> grid(activity, 0, R.id.gvMagazine).getAdapter().getCount() == 2);
        assertTrue(activity.getPrefs().getBoolean(K.PREFS_IS_DEVICE_REGISTERED, false));
        assertEquals(uid, ((Map<String, Object>) users().get(activity.getPrefs().getString(K.PREFS_DeviceID, ""))).get("auth"));
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheDeviceOrTheSettings() throws Exception {
        activityPrefs().edit().putBoolean(K.PREFS_IS_DEVICE_REGISTERED, true).putString(K.PREFS_DeviceID, "dev1").commit();
        settings(0, 1, 5);
        // Counts updateDataBroadcast intents. One arrives after setup; after destroy, neither a
        // Users change nor new settings send another or show a dialog.
        final int[] loads = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                loads[0]++;
            }
        }, new IntentFilter("updateDataBroadcast"));
        // The controller is kept so the test can take the screen through pause, stop and destroy.
        ActivityController<ActivityMedia> controller = Robolectric.buildActivity(ActivityMedia.class).setup();
        waitFor(() -> loads[0] == 1);

        controller.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference().child("Users/dev1/id").setValue("reload");
        settings(1, 2, 5);
        idle();
        assertEquals(1, loads[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static SharedPreferences activityPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(K.PREFS_KEY, 0);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void serverNoticesCannotBeDismissed() throws Exception {
        // These settings bring a maintenance notice that cannot be cancelled, and its button
        // starts no activity.
        settings(1, 1, 5);
        ActivityMedia activity = startMedia();
        AlertDialog maintenance = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(maintenance).contains("b\u1ea3o tr\u00ec"));
        assertFalse(shadowOf(maintenance).isCancelable());
        maintenance.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // New settings replace it with the update notice, whose button opens the app's store page.
        settings(0, 2, 5);
        idle();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.newVersionAvailable), message(update));
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.prirorix.xhs", store.getDataString());
        // After that click, a different dialog is showing.
        assertNotSame(update, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
