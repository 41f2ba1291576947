// Stand-in for the Facebook Login SDK; a sign-in service is not rebuilt here. The served
// facebook-login declares its parts (facebook-core, facebook-common) as jars that are only
// published as AARs, so Maven cannot resolve it. Not the real library; see README "Stand-ins".
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static String applicationId;
    private static boolean initialized;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /** needs the application id */
    public static void sdkInitialize(Context context) {
        // Only an id passed to setApplicationId counts here, since the stub never reads the
        // manifest as the real SDK does.
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set");
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
