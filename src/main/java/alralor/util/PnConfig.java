/*
 * Reads string settings from a JSON config that is parsed once and kept in
 * PnApplication.configJson.
 */
package alralor.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import alralor.app.PnApplication;

public abstract class PnConfig {
    public static String getConfig(String key) {
        return getConfig(key, "");
    }

    public static String getConfig(String key, String defaultValue) {
        // The JSON text comes from LocalStore first. Only when that is empty is the bundled asset
        // read, and it is then stored so the next load reads the stored copy.
        if (PnApplication.configJson == null) {
            String json = LocalStore.get("localConfigJson", "");
            if (TextUtils.isEmpty(json)) {
                json = AppUtils.readAsset("alralor/config.json");
                LocalStore.put("localConfigJson", json);
            }

            try {
                PnApplication.configJson = new JSONObject(json);
            } catch (JSONException e) {
                PnLog.debug("AlraLor PnConfigParameterUtil", "获取pnsdk/config.json中的内容失败");
                e.printStackTrace();
                return defaultValue;
            }
        }

        if (PnApplication.configJson.has(key)) {
            try {
                return PnApplication.configJson.getString(key);
            } catch (JSONException e) {
                PnLog.debug("AlraLor PnConfigParameterUtil", "获取" + key + "的值失败");
                e.printStackTrace();
                return defaultValue;
            }
        }

        return defaultValue;
    }
}
