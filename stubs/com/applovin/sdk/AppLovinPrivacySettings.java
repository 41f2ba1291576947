// Stand-in for the AppLovin MAX SDK, which is not served; an ad network is not rebuilt here. Not
// the real library; see README "Stand-ins".
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    static boolean ageRestrictedUser;
    static boolean hasUserConsent;
    static boolean doNotSell;

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        ageRestrictedUser = value;
    }

    public static void setHasUserConsent(boolean value, Context context) {
        hasUserConsent = value;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }
}
