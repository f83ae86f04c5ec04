/*
 * Holds app-wide constants plus a few mutable statics shared across screens: preference and intent
 * keys, node name strings, image loader sizes, request codes, flags and the ad pacing state.
 * BaseActivity's ad counter reads and writes settings and timeToShowInterstitial, and both logging
 * helpers write under TAG.
 */
package com.prirorix.xhs.base;

import android.util.Log;

import com.prirorix.xhs.model.MediaType;
import com.prirorix.xhs.model.Setting;

public class K {
    public final static String KEY_LIST_PHOTO = "KEY_LIST_PHOTO";
    public final static String KEY_MEDIA_POSITION = "KEY_MEDIA_POSITION";


    public final static String NODE_SETTINGS = "Settings";
    public final static String NODE_SITE = "site";
    public final static String NODE_SITE_MOVIE = "siteMovie";
    public final static String NODE_DEVICE = "device";
    public static MediaType mediaType;

    public static final int IMAGE_LOADER_THREAD_POOL_SIZE = 5;
    /**
     * 50 * 1024 * 1024 is 52,428,800 bytes.
     */
    public static final int IMAGE_LOADER_MEMORY_CACHE_SIZE = 50 * 1024 * 1024;// 50MB

    public static final int ACTIVITY_RESULT_CODE = 999;
    public static final int WRITE_EXTERNAL_STORAGE = 99;

    public final static String updateDataBroadcast = "updateDataBroadcast";
    public final static String TAG = "alo";
    public static final String PREFS_KEY = "myPreference";
    public static final String PREFS_IS_DEVICE_REGISTERED = "PREFS_IS_DEVICE_REGISTERED";
    public static final String PREFS_IS_VIEW_TYPE_GRID = "PREFS_IS_VIEW_TYPE_GRID";
    public static final String PREFS_DeviceID = "PREFS_DeviceID";
    public static final String photoViewType = "photoViewType";
    public static final String PREFS_IS_LOCK_TOUCH_ID = "PREFS_IS_LOCK_TOUCH_ID";
    public static final String blockAdStartTime = "blockAdStartTime";
    /**
     * Holds a time in seconds set when a reward is earned; 0 means no ad block is active.
     */
    public static final String PREFS_blockAdStartTime = "PREFS_blockAdStartTime";

    public static boolean DEVELOPMENT = false;
    public static boolean CLEAR_SHARED_PREFERENCE = false;
    public static final boolean TEST_DEVICE_ADMOB = false;
    public static final boolean DONT_SHOW_AD = false;
    public static final boolean DONT_LOG_EVENT = false;
    public static final int GAD_NUMBER_OF_ROW_TO_SHOW_AD = 10;
    public static final String TEST_DEVICE_ID = "BFB404D6ECFE8CE65086C47815C8BBC7";

    public static void log(String content) {
        Log.d(TAG, content);
    }

    /**
     * Splits the text into 1000-character chunks because long Log messages get cut. For a length
     * of 2500 it logs 0 to 1000, 1000 to 2000 and 2000 to 2500. When the length is an exact
     * multiple of 1000, the last pass logs an empty string.
     */
    public static void logLong(String content) {
        int maxLogSize = 1000;
        for (int i = 0; i <= content.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > content.length() ? content.length() : end;
            Log.d(TAG, content.substring(start, end));
        }
    }

    /**
     * Null until assigned. BaseActivity reads the view threshold and block interval from it on
     * every counter call, so it must be set before ads are counted.
     */
    public static Setting settings = null;
    /**
     * Shared view counter for ad pacing, kept for the life of the process and reset by
     * BaseActivity after the rewarded slot.
     */
    public static int timeToShowInterstitial = 0;
}
