// Stand-in for ByteDance's AppLog analytics SDK, which is not served. Not the real library; see
// README "Stand-ins". It keeps the signed-in user's id.
package com.bytedance.applog;

import android.app.Activity;

public class AppLog {
    private static String userUniqueId;

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static String getUserUniqueID() {
        return userUniqueId;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
