/*
 * Wraps the TapTap login SDK behind a configuration check: getVersion, init, login and logout do
 * nothing unless a non-empty "tap_clientid" is configured. login moves to the UI thread,
 * initializes the SDK with that client id, and registers a callback that turns success, cancel and
 * error into a LoginListener result. It then starts the login screen. SDK errors are caught and
 * printed rather than passed on.
 */
package app.rewardads;

import android.app.Activity;
import android.text.TextUtils;

import com.taptap.sdk.TapLoginHelper;

import alralor.util.PnConfig;
import alralor.util.PnLog;

public abstract class TapHelper {

    /**
     * Returns an empty string when Tap is not configured, so an empty result tells callers the SDK
     * is off.
     */
    public static String getVersion() {
        String ver = "";
        // 未配置挂外则返回
        if (!isConfigured()) {
            return ver;
        }
        try {
            ver = "2.6.0"; // SDK 2.6.0
        } catch (Throwable e) {
            PnLog.error("AlraLor TapHelper", "获取Tap版本发生异常，请将异常发给sdk开发人员");
            e.printStackTrace();
        }
        return ver;
    }

    public static void init(Activity activity) {
        // 未配置挂外则返回
        if (!isConfigured()) {
            return;
        }
        // 日志
        PnLog.debug("AlraLor TapHelper", "初始化Tap");
        try {
            TapLoginHelper.init(activity, PnConfig.getConfig("tap_clientid"));
        } catch (Throwable e) {
            PnLog.error("AlraLor TapHelper", "初始化Tap发生异常，请将异常发给sdk开发人员");
            e.printStackTrace();
        }
    }

    /**
     * Reads the config on every call instead of caching it, so a change in config takes effect on
     * the next call.
     */
    private static boolean isConfigured() {
        String tapClientId = PnConfig.getConfig("tap_clientid");
        if (TextUtils.isEmpty(tapClientId)) {
            return false;
        }
        return true;
    }

    public static void login(final Activity activity, LoginListener listener) {
        // 未配置挂外则返回
        if (!isConfigured()) {
            return;
        }
        // 日志
        PnLog.debug("AlraLor TapHelper", "Tap登录...");
        // Each login runs init again and registers its own callback before it starts the login
        // screen.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TapHelper.init(activity);
                // 注册监听receiver
                registerLoginCallback(listener);
                // 发起登录
                try {
                    // Asks only for the "public_profile" scope; if starting fails, the error is
                    // printed and the listener is never called.
                    TapLoginHelper.startTapLogin(activity, new String[] {"public_profile"});
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void logout() {
        // 未配置挂外则返回
        if (!isConfigured()) {
            return;
        }
        // 日志
        PnLog.debug("AlraLor TapHelper", "Tap登出...");// 用户注销，用户再次游戏，需要业务再次调用startTapLogin方法，再次登陆。
        // 执行登出
        try {
            TapLoginHelper.logout();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void registerLoginCallback(final LoginListener listener) {
        // 未配置挂外则返回
        if (!isConfigured()) {
            return;
        }
        // 日志
        PnLog.debug("AlraLor TapHelper", "Tap注册登录监听(登录成功后会回调)");
        try {
            // Cancel and error map to failure with an empty openID and token; success passes the
            // access token as the token argument and no email.
            TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(String openId, String accessToken) {
                    listener.onLoginResult(true, openId, accessToken, "", "");
                }

                @Override
                public void onLoginCancel() {
                    listener.onLoginResult(false, "", "", "", "User cancelled.");
                }

                @Override
                public void onLoginError(String message) {
                    listener.onLoginResult(false, "", "", "", message);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
