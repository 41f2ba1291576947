// Stand-in for the "ntauth" provider's login SDK, which is not served; a sign-in service is not
// rebuilt here. Not the real library; see README "Stand-ins". A login answers with the account a
// test signed in on the device with signInOnDevice(...), and fails when there is none.
package com.ntauth.sdk;

import android.app.Activity;

public class NtAuthClient {
    private static String deviceOpenId;
    private static String deviceToken;
    private final String appId;
    private boolean loggedIn;

    public interface Callback {
        void onSuccess(String openId, String token);

        void onError(String message);
    }

    public NtAuthClient(String appId) {
        this.appId = appId;
    }

    public static void signInOnDevice(String openId, String token) {
        deviceOpenId = openId;
        deviceToken = token;
    }

    public void login(Activity activity, Callback callback) {
        if (deviceOpenId == null) {
            callback.onError("no account for " + appId + " on this device");
            return;
        }
        loggedIn = true;
        callback.onSuccess(deviceOpenId, deviceToken);
    }

    public void logout() {
        loggedIn = false;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
