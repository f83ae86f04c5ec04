/*
 * Base activity that screens can extend to share ad display, analytics logging, boolean
 * preferences, connectivity checks and page fetching. Ads are paced by
 * increaseCounterShowInterstitialAd, which bumps the shared counter in K and, depending on
 * K.settings and a stored block start time, shows the interstitial or the rewarded video. Earning
 * a reward stores that start time, so later ads are held back until isBlockAdTimeOver finds the
 * interval has passed. initAds must run before any ad can show, because it creates the
 * interstitial and rewarded objects that the show methods check. getHTMLSource fetches a page
 * asynchronously and reports through the listener set by setOnGetHTMLSource.
 */
package com.prirorix.xhs.base;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.prirorix.xhs.R;
import com.prirorix.xhs.util.BackStackFragment;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    /**
     * Must be set before getHTMLSource is called, since its response callback calls this listener
     * without a null check.
     */
    private OnGetHTMLSource onGetHTMLSource;
    InterstitialAd mInterstitialAd;
    AppLovinIncentivizedInterstitial interstitialAppLovin;
    RewardedVideoAd rewardedVideoAd;

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the analytics and ad SDKs with this activity as context, then loads the banner. Call
     * it after the layout is set, because loadBannerAd looks the banner view up in the current
     * layout.
     */
    public void initSDK() {
        MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token));
        AppLovinSdk.initializeSdk(this);
        interstitialAppLovin = AppLovinIncentivizedInterstitial.create(this);
        Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        Chartboost.onCreate(this);

        loadBannerAd();
    }

    /**
     * Matches on the language name in the default locale's own display language, case-sensitively.
     * For example "English" contains "En" and returns true, while "french" does not.
     */
    public boolean isEnglish() {
        String lang = Locale.getDefault().getDisplayLanguage();
        return lang.contains("En");
    }

    /**
     * A key that was never written reads as false.
     */
    public Boolean getPrefsValue(String KEY) {
        return getPrefs().getBoolean(KEY, false);
    }

    /**
     * commit writes synchronously, so the value is stored when this method returns.
     */
    public void setPrefsValue(String KEY, boolean value) {
        SharedPreferences myPrefs = getPrefs();
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putBoolean(KEY, value);
        prefsEditor.commit();
    }

    public SharedPreferences getPrefs() {
        return this.getSharedPreferences(K.PREFS_KEY, MODE_PRIVATE);
    }

    /**
     * Worked example with a maximum of 5 views: calls 1 to 4 only count up, call 5 shows the
     * interstitial, and calls 6 and 7 do nothing. Call 8 reaches 5 + 3, shows the rewarded video
     * and resets the counter, so the cycle repeats. In both branches a stored reward block
     * suppresses the ad until its interval has passed.
     */
    public void increaseCounterShowInterstitialAd() {
        K.timeToShowInterstitial++;

        // A stored value of 0 means no reward block is active, so ads show at once.
        long blockAdStartTime = getPrefs().getLong(K.PREFS_blockAdStartTime, 0);

        if (K.timeToShowInterstitial == K.settings.getNumberOfMaxViewBeforeShowAdAndroid()) {

            if (blockAdStartTime == 0) {
                showInterstitialAd();

            } else if (isBlockAdTimeOver(blockAdStartTime)) {
                showInterstitialAd();

            }

        } else if (K.timeToShowInterstitial >= (K.settings.getNumberOfMaxViewBeforeShowAdAndroid() + 3)) {

            if (blockAdStartTime == 0) {
                showRewardVideoAd();

            } else if (isBlockAdTimeOver(blockAdStartTime)) {
                showRewardVideoAd();

            }
            // The counter resets only on this branch, after the rewarded slot, and it resets even
            // when the ad was blocked or not loaded.
            K.timeToShowInterstitial = 0;
        }
    }


    public void showVideoAd() {
        showInterstitialAd();
    }

    /**
     * Needs API 23 for FingerprintManager. Returns true only when the permission is granted and
     * the hardware is present. It does not check whether any fingerprint is enrolled.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isFingerprintSupported() {
        boolean isSupported = false;
        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                && (fingerprintManager != null && fingerprintManager.isHardwareDetected())) {
            isSupported = true;
        } else {
            isSupported = false;
        }

        return isSupported;
    }

    /**
     * blockAdStartTime is in seconds, so the current time is divided by 1000 before the difference
     * is compared with the configured interval.
     */
    public boolean isBlockAdTimeOver(long blockAdStartTime) {
        boolean isOver = false;
        long differences = (System.currentTimeMillis() / 1000) - blockAdStartTime;
        if (differences > K.settings.getBlockAdInterval()) {
            isOver = true;
            // Clearing the stored start time sends later counter calls down the blockAdStartTime
            // == 0 path, so the interval is not checked again.
            getPrefs().edit().putLong(K.PREFS_blockAdStartTime, 0).commit();
        }
        return isOver;
    }

    public void showInterstitialAd() {
        // Does nothing when the ad has not finished loading; the counter still advances in the
        // caller.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void showRewardVideoAd() {
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }

    }

    /**
     * Depends on loadInterstitialAd having created mInterstitialAd first.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void loadBannerAd() {
        // instanceof is also false when the view is null, so layouts without a banner are skipped.
        if (findViewById(R.id.adView) instanceof AdView) {
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * loadInterstitialAd must run before requestNewInterstitial, because the request is made on
     * the object it creates.
     */
    public void initAds() {
        loadBannerAd();
        loadInterstitialAd();
        loadRewardAd();
        requestNewInterstitial();
    }

    private void loadRewardAd() {
        // Use an activity context to get the rewarded video instance.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // Only close, failure and reward events do work; the other callbacks are empty.
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Loads the next video right after one closes, so the next showRewardVideoAd finds
                // it ready.
                loadRewardAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Award the user.
                MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(BaseActivity.this, getString(R.string.mixpanel_token));
                JSONObject props = null;
                mixpanelAPI.track("Get rewareded", props);

                // Stores the reward time in seconds, which blocks both ad types in
                // increaseCounterShowInterstitialAd until isBlockAdTimeOver reports the interval
                // has passed.
                getPrefs().edit().putLong(K.PREFS_blockAdStartTime, (System.currentTimeMillis() / 1000)).commit();

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // Tries again at once after each failed load.
                loadRewardAd();
            }
        });
        rewardedVideoAd.loadAd(getString(R.string.reward_ad_unit_id), new AdRequest.Builder().build());
    }

    private void loadInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.inter_ad_unit_id));
        // Only onAdClosed is overridden: it logs the close and then loads the next interstitial so
        // one is ready again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(BaseActivity.this, getString(R.string.mixpanel_token));
                JSONObject props = null;
                mixpanelAPI.track("Close Interstitial", props);

                requestNewInterstitial();
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The fragment back stack helper gets the first chance; the activity's default back
        // handling runs only when it did not handle the press.
        if (!BackStackFragment.handleBackPressed(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }

    /**
     * Creates a new Handler on the main looper on each call.
     */
    public Handler getMainHandler() {
        return new Handler(getMainLooper());
    }

    /**
     * Checks only whether the activity is finishing; no fragment state is consulted here.
     */
    public boolean isActivityAndFragmentExist() {
        if (this.isFinishing()) {
            return false;
        } else {
            return true;
        }
    }

    public void setOnGetHTMLSource(OnGetHTMLSource listener) {
        this.onGetHTMLSource = listener;
    }

    /**
     * The request runs asynchronously, and this method returns before any result arrives. A null
     * cookie sends the request with no Cookie header.
     */
    public void getHTMLSource(final String url, String cookie) {

        OkHttpClient client = new OkHttpClient();
        //check url validate
        if (!URLUtil.isValidUrl(url)) {
            Log.d(K.TAG, "INVALID URL BaseActivity: " + url);
            return;
        }

        //use cookie if cookie not null
        Request request = null;
        if (cookie != null) {
            request = new Request.Builder().addHeader("Cookie", cookie).url(url).build();
        } else {
            request = new Request.Builder().url(url).build();
        }

        // OkHttp runs these callbacks on its own worker thread, so the listener must post any UI
        // work to the main thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure only logs, and the listener gets no call.
                Log.e(K.TAG, e.toString());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so the body can be read only
                    // once.
                    onGetHTMLSource.onGetHTMLSouceSuccess(response.body().string());

                } else {
                    //in case Cannot get HTML source
                    response.close();
                    // A null source tells the listener that the server answered with a non-success
                    // status.
                    onGetHTMLSource.onGetHTMLSouceSuccess(null);
                    Log.e(K.TAG, "Cannot get HTML Source from: " + url);
                }
            }
        });
    }



    /**
     * Hides the soft keyboard using the focused view's window token; if no view has focus, nothing
     * happens.
     */
    public void closeKeyboard() {
        // this will give us the view
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Tracks the event with a single "name" property. A JSONException only logs, and then the
     * event is not sent.
     */
    public void logEvent(String eventName, String name) {

        try {
            JSONObject props = new JSONObject();
            props.put("name", name);

            MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(this, this.getString(R.string.mixpanel_token));

            mixpanelAPI.track(eventName, props);
        } catch (JSONException e) {
            Log.e("MYAPP", "Unable to add properties to JSONObject", e);
        }

    }


    /**
     * Shows a long toast whenever it finds no active or connecting network.
     */
    public boolean isConnectedToInternet() {
        boolean isConnected = true;

        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
            if (!isConnected) {
                Toast.makeText(this, getResources().getString(R.string.noInternet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ignored) {
            // Any error while querying connectivity is treated as connected, so callers go on.
            isConnected = true;
        }
        return isConnected;
    }



    //Interface
    public interface OnGetHTMLSource {
        /**
         * Receives the page body on success, or null on an HTTP error status.
         */
        void onGetHTMLSouceSuccess(String HTMLSource);
    }
}
