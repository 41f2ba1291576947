/*
 * Wraps android.util.Log with two switches. debugEnabled gates verbose, debug, info, warn and
 * error, infoEnabled gates only infoWhenEnabled, and the Always variants ignore both. No method
 * logs a null or empty message.
 */
package alralor.util;

import android.text.TextUtils;
import android.util.Log;

public abstract class PnLog {
    /**
     * Static booleans start false, so gated calls log nothing until this is set.
     */
    public static boolean debugEnabled;

    /**
     * Independent of debugEnabled: info still needs debugEnabled even when this is true.
     */
    public static boolean infoEnabled;

    public static void verbose(String tag, String msg) {
        if (debugEnabled && !TextUtils.isEmpty(msg)) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }
    public static void debugAlways(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }
    public static void info(String tag, String msg) {
        if (debugEnabled && !TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }

    public static void infoWhenEnabled(String tag, String msg) {
        if (infoEnabled && !TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }
    public static void warn(String tag, String msg) {
        if (debugEnabled && !TextUtils.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }
    public static void warnAlways(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }
    public static void error(String tag, String msg) {
        if (debugEnabled && !TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }
    public static void errorAlways(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }
}
