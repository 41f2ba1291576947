/*
 * Runs QQ login through the Tencent SDK and reports the result to a LoginListener. init builds the
 * shared IUiListener and a Tencent instance from the configured "qq_appid". login and logout reuse
 * that instance or create one on demand, and login stores the caller's listener and starts the SDK
 * authorization with fixed options. The host activity must forward results to onActivityResult,
 * which passes those with request code 11101 to the SDK. The SDK then calls BaseUiListener, which
 * turns an empty response, an error or a cancel into failure, and a non-empty JSON answer into
 * success with its openid and access token.
 */
package app.rewardads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import alralor.util.PnConfig;
import alralor.util.PnLog;

import java.util.HashMap;
import java.util.Map;

public abstract class TencentHelper {
    /**
     * Set only by init, and login passes it to the SDK, so init must run before login for a
     * callback to be delivered.
     */
    static IUiListener uiListener;
    /**
     * Shared: init always replaces it, while getOrCreateTencent keeps an existing one.
     */
    public static Tencent tencent;// 标识
    // 登录监听类
    private static LoginListener loginListener;

    /**
     * 获取应用的QQ AppId，并打印日志
     */
    private static String getAppId() {
        String appId = "";
        PnLog.debug("AlraLor TencentHelper", "**--getAppId()--**");
        // 获取应用的QQ AppId
        appId = PnConfig.getConfig("qq_appid");
        // Returns "" rather than null when the id is missing, so callers test the result with
        // TextUtils.isEmpty.
        if (TextUtils.isEmpty(appId)) {
            PnLog.error("AlraLor TencentHelper", "getAppId()>> not config qq appId , please check! return empty!");
            return "";
        } else {
            PnLog.infoWhenEnabled("AlraLor TencentHelper", "appId :" + appId);
        }
        return appId;
    }

    private static Tencent getOrCreateTencent(Activity activity) {
        if (null != tencent) {
            return tencent;
        }
        String appId = getAppId();
        if (TextUtils.isEmpty(appId)) {
            PnLog.debug("AlraLor TencentHelper", "mAppId is empty,return null.");
            return null;
        }
        try {
            // 权限
            Tencent.setIsPermissionGranted(true, android.os.Build.MODEL);
            tencent = Tencent.createInstance(appId, activity, "");
            // 实例化失败时返回null
            if (null == tencent) {
                PnLog.error("AlraLor TencentHelper", "Tencent instance create fail !");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return tencent;
    }

    /**
     * Unlike getAppId, a missing id is logged only at debug level.
     */
    public static boolean isConfigured() {
        // 获取应用的QQ AppId
        String appId = PnConfig.getConfig("qq_appid");
        if (TextUtils.isEmpty(appId)) {
            PnLog.debug("AlraLor TencentHelper", "未配置qq_appId");
            return false;
        } else {
            PnLog.infoWhenEnabled("AlraLor TencentHelper", "qq_appId :" + appId);
        }
        return true;
    }


    public static void init(Activity activity) {
        // 日志
        PnLog.debug("AlraLor TencentHelper", "初始化QQ");
        try {
            // The listener is built before the app id check, so it exists even when no Tencent
            // instance can be made.
            uiListener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    // loginListener is read when the callback fires, so it is whichever listener
                    // the latest login stored.
                    if (null != loginListener) {
                        loginListener.onLoginResult(true, values.optString("openid"), values.optString("access_token"), "", "");
                    }
                }
            };// 登录回调用
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 初始化实例
        String appId = getAppId();
        if (TextUtils.isEmpty(appId)) {
            PnLog.debug("AlraLor TencentHelper", "mAppId is empty,return.");
            return;
        }
        try {
            Tencent.setIsPermissionGranted(true, android.os.Build.MODEL);
            // Unlike getOrCreateTencent, init creates a new instance every time it runs and
            // replaces any earlier one.
            tencent = Tencent.createInstance(appId, activity, "");
            if (null == tencent) {
                PnLog.error("AlraLor TencentHelper", "Tencent instance create fail!");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void login(Activity activity, LoginListener listener) {
        if (null == getOrCreateTencent(activity)) {
            PnLog.warn("AlraLor TencentHelper", "mTencent is null, return");
            return;
        }
        PnLog.debug("AlraLor TencentHelper", "QQ登录...");
        try {
            // Stored before the SDK call, so a callback from an earlier login that arrives after
            // this point reaches this listener.
            loginListener = listener;
            Map<String, Object> paramsMap = new HashMap<>();
            // Only sensor landscape sets the restore flag; plain landscape does not.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {// game mode 为 landscape
                paramsMap.put(Constants.KEY_RESTORE_LANDSCAPE, true);
            }
            // Fixed options: scope "all", QR code login off, and a download link may be shown.
            paramsMap.put(Constants.KEY_SCOPE, "all");
            paramsMap.put(Constants.KEY_QRCODE, false);
            paramsMap.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, true);

            // 使用手机QQ登录的授权界面登录
            tencent.login(activity, uiListener, paramsMap);
        } catch (Throwable e) {
            PnLog.error("AlraLor TencentHelper", "QQ登录异常:");
            e.printStackTrace();
        }
    }

    // 登出
    public static void logout(Activity activity) {
        PnLog.debug("AlraLor TencentHelper", "logout()");
        if (null == getOrCreateTencent(activity)) {
            PnLog.debug("AlraLor TencentHelper", "mTencent is null, return");
            return;
        }
        // Calls the SDK's logout only; no listener is told.
        tencent.logout(activity);
    }
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PnLog.debug("AlraLor TencentHelper", "onActivityResult()");
        // Other request codes are ignored here, so the host can forward every result to this
        // method.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        }
    }

    // 登录回调子类
    private static abstract class BaseUiListener implements IUiListener {
        /**
         * A null or empty JSON response reports failure; a non-empty one is the signed-in
         * account, handed to doComplete.
         */
        @Override
        public void onComplete(Object response) {
            PnLog.debug("AlraLor TencentHelper", "**--onComplete()--**");
            if (null == response) {
                if (null != loginListener) {
                    PnLog.error("AlraLor TencentHelper", "loginListener != null, do TencentError logic.");
                    loginListener.onLoginResult(false, "", "", "", "登录抛出异常：response is null");
                }
                PnLog.error("AlraLor TencentHelper", "返回为空,登录失败:response is null");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // For example, a response of {} reports failure with the length message, while
            // {"openid":"a","access_token":"b"} reaches doComplete.
            if (jsonResponse != null && jsonResponse.length() == 0) {
                if (null != loginListener) {
                    PnLog.error("AlraLor TencentHelper", "loginListener != null, do TencentError logic.");
                    loginListener.onLoginResult(false, "", "", "", "登录抛出异常：jsonResponse.length() == 0.");
                }
                PnLog.error("AlraLor TencentHelper", "返回为空,登录失败:jsonResponse.length() == 0.");
                return;
            }
            doComplete(jsonResponse);
        }

        /** The answer of a successful login, with its "openid" and "access_token". */
        protected abstract void doComplete(JSONObject values);

        @Override
        public void onError(UiError e) {
            // Reports failure with e.errorMessage as the error text and an empty openID and token.
            PnLog.error("AlraLor TencentHelper", "onError: " + e.toString());
            if (null != loginListener) {
                PnLog.error("AlraLor TencentHelper", "loginListener != null, do TencentError logic.");
                loginListener.onLoginResult(false, "", "", "", e.errorMessage);
            }
        }
        @Override
        public void onCancel() {
            // A cancel reports failure with the text "User cancelled.", the same text TapHelper
            // uses.
            PnLog.debug("AlraLor TencentHelper", "onCancel()");
            if (null != loginListener) {
                PnLog.debug("AlraLor TencentHelper", "loginListener != null, do TencentError logic.");
                loginListener.onLoginResult(false, "", "", "", "User cancelled.");
            }
        }
    }
}
