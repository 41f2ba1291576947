/*
 * Wraps one private SharedPreferences file behind static get and put calls. Every method uses the
 * field that init sets, so a call before init throws a NullPointerException.
 */
package alralor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's persistent key/value store, kept in one SharedPreferences file. init must run first;
 * PnInitProvider calls it at app start.
 */
public abstract class LocalStore {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("alralor_local_store", Context.MODE_PRIVATE);
    }

    /**
     * The default's type decides how the value is read: a String, Integer or Boolean default reads
     * a String, int or boolean. A missing key, or a value stored with another type, gives the
     * default.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        // Reading through getAll avoids the ClassCastException that a typed getter throws on a
        // mismatched stored type. For example, get("n", 0) over a stored "5" returns 0.
        Object value = preferences.getAll().get(key);
        // A null default skips the type check, so any stored value is returned under the caller's
        // type.
        if (value == null || (defaultValue != null && !defaultValue.getClass().isInstance(value))) {
            return defaultValue;
        }
        return (T) value;
    }

    public static void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public static void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
