/*
 * A singleton around NtAuthClient, built from the configured app id. getInstance returns null
 * while "ntauth_appid" is empty; otherwise the first call creates the helper with that activity
 * and id. login adapts the client's callback to LoginListener, and logout passes straight through.
 */
package ntauth;

import android.app.Activity;
import android.text.TextUtils;

import com.ntauth.sdk.NtAuthClient;

import alralor.util.PnConfig;
import app.rewardads.LoginListener;

/**
 * The "ntauth" login, configured by config.json "ntauth_appid"; without it there is no instance.
 */
public class NtAuthHelper {
    private static NtAuthHelper instance;
    private final Activity activity;
    private final NtAuthClient client;

    private NtAuthHelper(Activity activity, String appId) {
        this.activity = activity;
        this.client = new NtAuthClient(appId);
    }

    public static synchronized NtAuthHelper getInstance(Activity activity) {
        String appId = PnConfig.getConfig("ntauth_appid");
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        // The first caller's activity is kept for every later login; activities passed in later
        // calls are ignored.
        if (instance == null) {
            instance = new NtAuthHelper(activity, appId);
        }
        return instance;
    }

    public void login(final LoginListener listener) {
        client.login(activity, new NtAuthClient.Callback() {
            @Override
            public void onSuccess(String openId, String token) {
                // Success carries the openId and token with an empty email and error; failure
                // carries only the message.
                listener.onLoginResult(true, openId, token, "", "");
            }

            @Override
            public void onError(String message) {
                listener.onLoginResult(false, "", "", "", message);
            }
        });
    }

    public void logout() {
        client.logout();
    }
}
