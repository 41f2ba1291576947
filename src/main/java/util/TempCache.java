/*
 * Write-only access: put and remove pass keys and values unchanged to PnApplication.configMap, and
 * reading is left to users of configMap.
 */
package util;

import alralor.app.PnApplication;

/**
 * The in-memory cache of the running app, PnApplication.configMap; it is lost when the process
 * ends, so a login state kept here ("privateSigned") does not outlive the session.
 */
public abstract class TempCache {

    public static void put(String key, String value) {
        PnApplication.configMap.put(key, value);
    }

    public static void remove(String key) {
        PnApplication.configMap.remove(key);
    }
}
