// Stand-in for the Tencent QQ open SDK, which is not served; a sign-in service is not rebuilt here.
// Not the real library; see README "Stand-ins".
// login() starts the QQ authorisation page for result (request code 11101); the host hands the
// result back to onActivityResultData, which reads it from the result intent: the extras
// "key_error_code"/"key_error_msg" for an error, "key_response" (JSON) for an answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.common.Constants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String ACTION_LOGIN = "com.tencent.open.agent.login";
    private static boolean permissionGranted;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
        permissionGranted = granted;
    }

    /** null until the user's privacy permission is granted */
    public static Tencent createInstance(String appId, Context context, String authorities) {
        return permissionGranted ? new Tencent(appId) : null;
    }

    public int login(Activity activity, IUiListener listener, Map<String, Object> params) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", String.valueOf(params.get(Constants.KEY_SCOPE)));
        activity.startActivityForResult(intent, Constants.REQUEST_LOGIN);
        return 0;
    }

    /**
     * This does nothing here; the real logout clears the QQ session held by this instance.
     */
    public void logout(Context context) {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("key_error_code")) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", -1), data.getStringExtra("key_error_msg"), null));
        } else {
            String response = data.getStringExtra("key_response");
            try {
                listener.onComplete(response == null ? null : new JSONObject(response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "invalid response", response));
            }
        }
        return true;
    }
}
