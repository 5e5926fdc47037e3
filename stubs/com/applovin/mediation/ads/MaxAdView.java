// Stand-in for AppLovin's MaxAdView: a plain empty banner FrameLayout; with no listener set, its
// "no fill" load shows nothing.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaxAdView extends FrameLayout {
    public MaxAdView(String adUnitId, Context context) {
        super(context);
    }

    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stopAutoRefresh() {
    }

    public void loadAd() {
    }
}
