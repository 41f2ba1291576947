// Stand-in for the TapTap login SDK, which is not served; a sign-in service is not rebuilt here.
// Not the real library; see README "Stand-ins". startTapLogin opens the TapTap authorisation for
// the client id given to init; the registered callback hears a sign-in only of the account a test
// signed in on the device with signInOnDevice(...).
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class TapLoginHelper {
    public static final String ACTION_LOGIN = "com.taptap.sdk.action.LOGIN";
    private static String clientId;
    private static TapLoginResultCallback callback;
    private static String deviceOpenId;
    private static String deviceToken;

    /** the SDK's result callback */
    public interface TapLoginResultCallback {
        void onLoginSuccess(String openId, String accessToken);

        void onLoginCancel();

        void onLoginError(String message);
    }

    public static void init(Context context, String clientId) {
        TapLoginHelper.clientId = clientId;
    }

    public static void signInOnDevice(String openId, String token) {
        deviceOpenId = openId;
        deviceToken = token;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        TapLoginHelper.callback = callback;
    }

    public static void startTapLogin(Activity activity, String[] permissions) {
        if (clientId == null) {
            throw new IllegalStateException("TapLoginHelper.init() was not called");
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("client_id", clientId);
        intent.putExtra("permissions", permissions);
        activity.startActivity(intent);
        // Success fires at once here; the real SDK calls back only after the user finishes
        // authorising.
        if (deviceOpenId != null && callback != null) {
            callback.onLoginSuccess(deviceOpenId, deviceToken);
        }
    }

    /**
     * The real logout also forgets the signed-in account; here only the callback is cleared.
     */
    public static void logout() {
        callback = null;
    }
}
