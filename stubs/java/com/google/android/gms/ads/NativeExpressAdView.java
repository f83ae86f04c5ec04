/*
 * Stand-in for AdMob's native express ad view (an ad service that is not rebuilt): a plain view
 * that inflates from layouts.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
