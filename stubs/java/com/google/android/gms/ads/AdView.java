/*
 * Stand-in for AdMob's banner view (com.google.android.gms:play-services-ads, an ad service that
 * is not rebuilt): a plain view that inflates from layouts; loading a banner only logs it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    static final String TAG = "Ads";

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i(TAG, "Banner ad loaded");
    }
}
