/*
 * Static wrappers over TapDB that hold no state. init and setUser first check that config "tapdb"
 * is set, and init passes TapDB the application, that id and the caller's channel. onCharge
 * forwards its order, product, amount, currency and payment unchanged.
 */
package tapdb;

import android.text.TextUtils;

import com.tapdb.sdk.TapDB;

import alralor.app.PnApplication;
import alralor.util.PnConfig;

/**
 * TapDB analytics, used when config.json "tapdb" holds its client id.
 */
public abstract class TapDbHelper {

    private static boolean isConfigured() {
        return !TextUtils.isEmpty(PnConfig.getConfig("tapdb"));
    }

    public static void init(String channel) {
        if (isConfigured()) {
            TapDB.init(PnApplication.application, PnConfig.getConfig("tapdb"), channel);
        }
    }

    public static void setUser(String userId) {
        if (isConfigured()) {
            TapDB.setUser(userId);
        }
    }

    public static void clearUser() {
        TapDB.clearUser();
    }

    public static void onCharge(String orderId, String product, long amount, String currencyType, String payment) {
        TapDB.onChargeSuccess(orderId, product, amount, currencyType, payment);
    }
}
