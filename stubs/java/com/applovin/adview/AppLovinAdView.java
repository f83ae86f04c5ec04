/*
 * Stand-in for AppLovin's ad view (an ad service that is not rebuilt): a plain view that inflates
 * from layouts; loading an ad only logs it.
 */
package com.applovin.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AppLovinAdView extends View {

    public AppLovinAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadNextAd() {
        Log.i("Ads", "AppLovin ad loaded");
    }
}
