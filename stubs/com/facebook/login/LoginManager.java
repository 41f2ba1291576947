// Stand-in for the Facebook Login SDK; a sign-in service is not rebuilt here. The served
// facebook-login declares its parts (facebook-core, facebook-common) as jars that are only
// published as AARs, so Maven cannot resolve it. Not the real library; see README "Stand-ins".
// A login opens Facebook's login page for result; the host hands the result to CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static LoginManager instance;
    private boolean loggedIn;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult result) {
                loggedIn = true;
                callback.onSuccess(result);
            }

            public void onCancel() {
                callback.onCancel();
            }

            public void onError(FacebookException error) {
                callback.onError(error);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized");
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
    }

    /**
     * Only clears this flag, whereas the real logOut also clears the current access token and
     * profile.
     */
    public void logOut() {
        loggedIn = false;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
