/*
 * Stand-in for AppLovin's incentivized interstitial (an ad service that is not rebuilt).
 */
package com.applovin.adview;

import android.content.Context;

public class AppLovinIncentivizedInterstitial {

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }
}
