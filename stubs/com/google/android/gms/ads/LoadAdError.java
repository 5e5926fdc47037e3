// Stand-in for AdMob's LoadAdError: every load here fails with code 3, "No fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
