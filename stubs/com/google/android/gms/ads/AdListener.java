// Stand-in for AdMob's AdListener: AdLoader reports its "no fill" through onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
