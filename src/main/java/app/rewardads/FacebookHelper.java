/*
 * Runs Facebook login through one instance for the whole process. The constructor registers a
 * single callback with LoginManager, and each login only swaps the listener that this callback
 * reports to. Results arrive only when the host passes its activity results to onActivityResult,
 * which hands them on to callbackManager.
 */
package app.rewardads;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

import alralor.app.PnApplication;
import alralor.util.PnConfig;
import alralor.util.PnLog;

/**
 * Facebook login. The SDK starts at app start when config.json has a "facebook_appid"; the host
 * forwards activity results to onActivityResult, and only the latest login hears its result.
 */
public class FacebookHelper {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static FacebookHelper instance;
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private LoginListener listener;

    private FacebookHelper() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (listener != null) {
                    // Success reports the user id and the access token, and the last two fields
                    // stay empty.
                    listener.onLoginResult(true, result.getAccessToken().getUserId(), result.getAccessToken().getToken(), "", "");
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    // Cancel and error both report failure, with empty ids and a message in the
                    // last field.
                    listener.onLoginResult(false, "", "", "", "User cancelled.");
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null) {
                    listener.onLoginResult(false, "", "", "", error.getMessage());
                }
            }
        });
    }

    /**
     * Synchronized so that two threads cannot each create an instance and register two callbacks.
     */
    public static synchronized FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }

    public static boolean isConfigured() {
        return !TextUtils.isEmpty(PnConfig.getConfig("facebook_appid"));
    }

    /** Starts the SDK when it is configured. */
    public static void initSdk() {
        if (isConfigured()) {
            FacebookSdk.setApplicationId(PnConfig.getConfig("facebook_appid"));
            FacebookSdk.sdkInitialize(PnApplication.application);
        }
    }

    public void login(Activity activity, LoginListener loginListener) {
        // When Facebook is not configured, the listener is never called and the error is only
        // logged.
        if (!isConfigured()) {
            PnLog.error("AlraLor FacebookHelper", "facebook_appid is not configured");
            return;
        }
        listener = loginListener;
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public void logout() {
        // Only ends Facebook's session, and the stored listener stays set.
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
