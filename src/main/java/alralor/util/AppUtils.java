/*
 * Static helpers that the SDK shares: build switches read from the config through PnConfig, device
 * and app information, asset reading, links and permission prompts. The only state is
 * antiAddictionState, which is held in memory for the life of the process, and the device id,
 * which is saved in LocalStore so it stays the same across starts. The methods that read the
 * config depend on PnConfig, and getDeviceId depends on LocalStore.init having run.
 */
package alralor.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import alralor.app.PnApplication;

/**
 * App-level helpers. The build settings it reads (features, channel_suffix, overseas,
 * anti_addiction) come from alralor/config.json; the anti-addiction state is the one the pages
 * report through the bridge.
 */
public abstract class AppUtils {
    private static final String TAG = "AlraLor AppUtils";
    /** request code of the notification permission asked for after the first login */
    public static final int NOTIFICATION_REQUEST_CODE = 50002;
    /**
     * Kept in memory only, so it starts as "" again in each new process.
     */
    private static String antiAddictionState = "";

    /** The one-tap login page's settings: its orientation and the app's name. */
    public static String getAuthPageParam(Context ctx) {
        // For a portrait app labelled Demo, the result holds orientation portrait and appName
        // Demo.
        JSONObject param = new JSONObject();
        try {
            // Any orientation other than landscape, undefined included, is sent as portrait.
            boolean landscape = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            param.put("orientation", landscape ? "landscape" : "portrait");
            param.put("appName", String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param.toString();
    }

    /** Whether the build lists the feature in config.json "features" (comma separated). */
    public static boolean isSupported(String feature) {
        return isListed("features", feature);
    }

    /** Whether the comma-separated list under the config.json key holds the value. */
    public static boolean isListed(String key, String value) {
        // The regex also strips spaces around the commas, so "login, pay" yields login and pay.
        // Matching is exact and case-sensitive, so a value such as "log" is not found.
        return Arrays.asList(PnConfig.getConfig(key).split("\\s*,\\s*")).contains(value);
    }

    /** The requested permissions that the app's manifest declares, in the requested order. */
    public static String[] getDeclaredPermissions(Activity activity, String... permissions) {
        List<String> declared = new ArrayList<>();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // A manifest with no permissions gives a null array, which is treated as an empty
            // list.
            List<String> manifest = info.requestedPermissions == null ? new ArrayList<String>() : Arrays.asList(info.requestedPermissions);
            for (String permission : permissions) {
                if (manifest.contains(permission)) {
                    declared.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the result is an empty array, never null.
            PnLog.error(TAG, "getDeclaredPermissions: " + e.getMessage());
        }
        return declared.toArray(new String[0]);
    }

    public static List<String> toList(String[] array) {
        // The copy is an ArrayList, unlike the fixed-size list from Arrays.asList, so callers may
        // add and remove entries.
        return array == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(array));
    }

    /** config.json "channel_suffix" */
    public static String getChannelSuffix() {
        return PnConfig.getConfig("channel_suffix");
    }

    /**
     * Obtains the device id once (the Android id, or a random id where there is none), keeps it
     * under "tapdbDeviceId" and answers the callback with it.
     */
    public static void getDeviceId(Context context, ResultCallback callback) {
        // A stored id always wins, so the id stays the same across starts even if the Android id
        // changes.
        String id = LocalStore.get("tapdbDeviceId", "");
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                // A random UUID is used when there is no Android id, and it is then kept like any
                // other id.
                id = UUID.randomUUID().toString();
            }
            LocalStore.put("tapdbDeviceId", id);
        }
        // The callback runs on the calling thread before this method returns.
        callback.onResult(id);
    }

    /** An asset's text, or "" when it cannot be read. */
    public static String readAsset(String path) {
        try (InputStream in = PnApplication.application.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The loop ends when read reports the end of the stream with -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The text is decoded as UTF-8, and the try block closes the stream in every case.
            return out.toString("UTF-8");
        } catch (IOException e) {
            PnLog.error(TAG, "readAsset " + path + ": " + e.getMessage());
            return "";
        }
    }

    /** config.json "anti_addiction" is "true" */
    public static boolean isAntiAddictionEnabled() {
        return TextUtils.equals(PnConfig.getConfig("anti_addiction"), "true");
    }

    /** config.json "overseas" is "true" */
    public static boolean isOverseas() {
        return TextUtils.equals(PnConfig.getConfig("overseas"), "true");
    }

    /** The state the anti-addiction page last reported, "" before any report. */
    public static String getAntiAddictionState() {
        return antiAddictionState;
    }

    public static void setAntiAddictionState(String state) {
        // Null is stored as "", so the getter never returns null.
        antiAddictionState = state == null ? "" : state;
    }

    /** The string resource named key; the key itself when there is none. */
    public static String getString(String key) {
        int id = ResourceUtil.getResourceId(key, "string");
        // A resource id of 0 means the name was not found, so the key itself is returned instead.
        return id == 0 ? key : PnApplication.application.getString(id);
    }

    public static String getSystemProperty(String key) throws Exception {
        // Reads the property through reflection, since android.os.SystemProperties is hidden from
        // apps. Any lookup or call failure reaches the caller as the thrown exception.
        Class<?> properties = Class.forName("android.os.SystemProperties");
        return (String) properties.getMethod("get", String.class).invoke(null, key);
    }

    /** 0 in landscape, 1 in portrait. */
    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
    }

    public static void closeActivity(Activity activity) {
        activity.finish();
    }

    public static void openUrl(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // This flag is needed when context is not an activity, since starting an activity from
        // another context requires a new task.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A link that no app can open is only logged, and the caller is not told.
            PnLog.error(TAG, "no app opens " + url);
        }
    }

    /** After the first login, asks once for the permission to post notifications (Android 13+). */
    public static void showPassportNotice(Activity activity) {
        String permission = Manifest.permission.POST_NOTIFICATIONS;
        // Below Android 13 this permission is not requested at runtime, so nothing is asked. The
        // answer arrives in the activity's onRequestPermissionsResult under
        // NOTIFICATION_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, NOTIFICATION_REQUEST_CODE);
        }
    }
}
