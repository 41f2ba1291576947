/*
 * A lazily created singleton plus static helpers. init() creates the single instance on first call
 * and returns that same one after. openUrl, onExit and requestPermission need no instance: they
 * hand off to AppUtils, an app-wide broadcast and PnApi.
 */
package exit;

import android.app.Activity;
import android.content.Intent;

import alralor.app.PnApplication;
import alralor.util.AppUtils;
import alralor.util.PnLog;
import permission.PermissionListener;
import pn.sdk.PnApi;

/**
 * The SDK's link to the game once it is initialised: PnApi.init2 creates the instance, and until
 * then getInstance() is null, so login broadcasts are not acted on. The static helpers open links,
 * ask for permissions on the SDK's permission page and tell the game when the SDK closes the app.
 */
public class ExitHelper {
    private static ExitHelper instance;

    /** How a caller of the QR scanner asks for the camera permission; requestPermission is the SDK's way. */
    public interface PermissionRequest {
    }

    private ExitHelper() {
    }

    public static synchronized ExitHelper init() {
        // synchronized keeps two threads from each creating an instance; every later init returns
        // the first one.
        if (instance == null) {
            instance = new ExitHelper();
        }
        return instance;
    }

    public static ExitHelper getInstance() {
        return instance;
    }

    public static void openUrl(Activity activity, String url) {
        AppUtils.openUrl(activity, url, false);
    }

    /** Sends "AlraLorExitNotification" to the game, which the SDK then closes. */
    public static void onExit(Activity activity) {
        PnLog.warn("AlraLor ExitHelper", "onExit: " + activity);
        Intent intent = new Intent("AlraLorExitNotification");
        // Setting the package keeps the implicit broadcast inside this app, so only its own
        // receivers get the exit notice.
        intent.setPackage(PnApplication.application.getPackageName());
        PnApplication.application.sendBroadcast(intent);
    }

    /** Asks through the SDK's permission page ("sdk"). */
    public static void requestPermission(Activity activity, PermissionListener listener, boolean isRequest, String[] permissions) {
        // The activity, listener, isRequest flag and permission names are passed through
        // unchanged, with the fixed "sdk" value as the page argument.
        PnApi.getInstance().requestPermission2(activity, listener, "sdk", isRequest, permissions);
    }
}
