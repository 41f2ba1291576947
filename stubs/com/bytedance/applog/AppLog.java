// Stand-in for ByteDance's AppLog analytics SDK, which is not served. Not the real library; see
// README "Stand-ins". Once initialised it keeps the signed-in user's id.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

public class AppLog {
    private static InitConfig config;
    private static String userUniqueId;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static void setUserUniqueID(String id) {
        if (config == null) {
            throw new IllegalStateException("AppLog.init() was not called");
        }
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
