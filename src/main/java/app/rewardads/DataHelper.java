/*
 * Starts the analytics libraries from config values and tells them who the signed-in player is.
 * initAnalytics and initAppsFlyer set the libraries up, and trackSignIn then reads the player id
 * from the stored token, so it only has an effect after a login.
 */
package app.rewardads;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;

import alralor.app.PnApplication;
import alralor.util.JwtUtil;
import alralor.util.PnConfig;
import pn.sdk.PnApi;
import tapdb.TapDbHelper;

/**
 * The SDK's analytics: Toutiao's AppLog (config.json "toutiao_appid"), TapDB ("tapdb") and
 * AppsFlyer ("appsflyer_key"), each only where it is configured.
 */
public abstract class DataHelper {

    public static boolean isToutiaoConfigured() {
        return !TextUtils.isEmpty(PnConfig.getConfig("toutiao_appid"));
    }

    /** Starts AppLog and TapDB for the channel. */
    public static void initAnalytics(String channel) {
        if (isToutiaoConfigured()) {
            AppLog.init(PnApplication.application, new InitConfig(PnConfig.getConfig("toutiao_appid"), channel));
        }
        // TapDB is started whatever the Toutiao setting, and TapDbHelper makes its own checks.
        TapDbHelper.init(channel);
    }

    public static void initAppsFlyer() {
        String key = PnConfig.getConfig("appsflyer_key");
        if (!TextUtils.isEmpty(key)) {
            // No conversion listener is passed, and tracking starts right after init.
            AppsFlyerLib.getInstance().init(key, null, PnApplication.application).start(PnApplication.application);
        }
    }

    /**
     * The signed-in player (the stored JWT's uid) becomes the analytics user. A sign-out sends
     * the same broadcast and is no sign-in.
     */
    public static void trackSignIn(Context context) {
        // Returns early after a sign-out, so the analytics user is not set to an absent player.
        if (!PnApi.isLoggedIn()) {
            return;
        }
        String uid = JwtUtil.parseJwtPassport().getUid();
        if (isToutiaoConfigured()) {
            AppLog.setUserUniqueID(uid);
        }
        TapDbHelper.setUser(uid);
        AppsFlyerLib.getInstance().logEvent(context, "af_login", null);
    }
}
