/*
 * Stand-in for AdMob's interstitial (an ad service that is not rebuilt): loadAd makes it loaded at
 * once; show() logs that it was shown and closes it, as a viewer who watches it to the end would.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        if (adListener != null) adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i(AdView.TAG, "Interstitial ad shown: " + adUnitId);
        loaded = false;
        if (adListener != null) adListener.onAdClosed();
    }
}
