// Stand-in for AppLovin's AppLovinPrivacySettings: ad services are not rebuilt here, so the
// privacy choices are accepted and have nothing to affect.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    public static void setIsAgeRestrictedUser(boolean ageRestricted, Context context) {
    }

    public static void setHasUserConsent(boolean consent, Context context) {
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
    }
}
