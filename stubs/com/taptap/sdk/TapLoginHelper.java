// Stand-in for the TapTap login SDK, which is not served; a sign-in service is not rebuilt here.
// Not the real library; see README "Stand-ins". startTapLogin opens the TapTap authorisation for
// the client id given to init.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class TapLoginHelper {
    public static final String ACTION_LOGIN = "com.taptap.sdk.action.LOGIN";
    private static String clientId;

    /** the SDK's result callback; the stand-in delivers no results */
    public interface TapLoginResultCallback {
    }

    public static void init(Context context, String clientId) {
        TapLoginHelper.clientId = clientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
    }

    public static void startTapLogin(Activity activity, String[] permissions) {
        if (clientId == null) {
            throw new IllegalStateException("TapLoginHelper.init() was not called");
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("client_id", clientId);
        intent.putExtra("permissions", permissions);
        activity.startActivity(intent);
    }

    public static void logout() {
    }
}
