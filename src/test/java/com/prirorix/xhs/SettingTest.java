/*
 * Opens ActivitySetting with the intent that the photo tab's menu button starts, after storing
 * dev42 as the device id. One test covers the version label, copying the id to the clipboard with
 * a toast, the fanpage link as a web page and then through the Facebook app once its package is
 * installed, the feedback email chooser, and the back control. The other reads Mixpanel's local
 * SQLite store to confirm a menu click is recorded with its item name.
 */
package com.prirorix.xhs;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prirorix.xhs.base.K;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen that the menu button opens, and its events in Mixpanel. */
public class SettingTest extends AppHarness {

    private ActivitySetting openSettings() throws Exception {
        settings(0, 1, 50);
        ActivityMedia media = startMedia();
        // dev42 is stored before the menu click, and the clipboard check below shows the setting
        // screen copies this id.
        media.getPrefs().edit().putString(K.PREFS_DeviceID, "dev42").commit();
        shown(media, 1).getView().findViewById(R.id.btnMenu).performClick();
        Intent intent = shadowOf(media).getNextStartedActivity();
        // Robolectric only records started activities, so the recorded intent is used to build the
        // setting screen.
        return Robolectric.buildActivity(ActivitySetting.class, intent).setup().get();
    }

    @Test
    public void settingsShowVersionCopyTheDeviceIdAndOpenFanpageAndFeedback() throws Exception {
        ActivitySetting setting = openSettings();
        assertEquals("Version 1", ((TextView) setting.findViewById(R.id.lblVersion)).getText());
        setting.findViewById(R.id.lblmma).performClick();
        ClipboardManager clipboard = (ClipboardManager) setting.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("dev42", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        ListView menu = setting.findViewById(R.id.lvSetting);
        assertEquals("Feedback", ((TextView) menu.getAdapter().getView(1, null, menu).findViewById(R.id.lblName)).getText());
        // Position 0 is the fanpage. With no Facebook app installed, it opens as a plain
        // ACTION_VIEW web link.
        menu.performItemClick(null, 0, 0);
        Intent web = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.facebook.com/Example-Page-100000000000000/", web.getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(setting.getPackageManager()).installPackage(facebook);
        menu.performItemClick(null, 0, 0);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/Example-Page-100000000000000/",
                shadowOf(setting).getNextStartedActivity().getDataString());

        // Position 1 wraps a SEND intent to the feedback address in a chooser, and the SEND intent
        // is read back from EXTRA_INTENT.
        menu.performItemClick(null, 1, 0);
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("feedback@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        ((ViewGroup) setting.findViewById(R.id.lblVersion).getParent()).getChildAt(0).performClick();
        // The first child in the version label's parent acts as back and finishes the screen.
        assertTrue(setting.isFinishing());
    }

    /** The events that Mixpanel has stored for sending: each event's name and its "name" property. */
    private static List<String> tracked(Context context) throws Exception {
        List<String> events = new ArrayList<>();
        // Returns an empty list until Mixpanel has created its database, so waitFor can poll
        // before the first write.
        if (!context.getDatabasePath("mixpanel").exists()) return events;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("mixpanel").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Each row's data column holds one event as JSON. A missing name property gives an empty
        // string through optString.
        try (Cursor rows = db.rawQuery("SELECT data FROM events", null)) {
            while (rows.moveToNext()) {
                JSONObject event = new JSONObject(rows.getString(0));
                events.add(event.getString("event") + ": " + event.getJSONObject("properties").optString("name"));
            }
        } finally {
            // The database is closed even when a row fails to parse.
            db.close();
        }
        return events;
    }

    @Test
    public void menuClicksAreTrackedWithTheirName() throws Exception {
        ActivitySetting setting = openSettings();
        ((ListView) setting.findViewById(R.id.lvSetting)).performItemClick(null, 1, 0);
        // Clicking position 1 should store a Click Menu Item event whose name property is
        // feedback.
        waitFor(() -> tracked(setting).contains("Click Menu Item: feedback"));
    }
}
