// Stand-in for the Facebook Login SDK; a sign-in service is not rebuilt here. The served
// facebook-login declares its parts (facebook-core, facebook-common) as jars that are only
// published as AARs, so Maven cannot resolve it. Not the real library; see README "Stand-ins".
// onActivityResult reads the login page's result: RESULT_OK with "access_token" and "user_id" is
// a login, RESULT_CANCELED a cancel, anything else an error with the "error" extra.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void register(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Reads plain extras that a test sets, whereas the real manager hands the result to the
     * Facebook login flow that started it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"))));
        } else {
            callback.onError(new FacebookException(data == null ? "no result" : data.getStringExtra("error")));
        }
        return true;
    }
}
