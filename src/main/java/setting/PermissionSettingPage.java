/*
 * start builds an ACTION_APPLICATION_DETAILS_SETTINGS intent whose data is a "package:" uri of the
 * host's own package. The host launches it and gets the result back under requestCode.
 */
package setting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.launch.LaunchHost;

/**
 * This app's page in the system settings, where the user can grant a permission that was denied
 * for good. The result returns to the host with the request code.
 */
public class PermissionSettingPage {
    private final LaunchHost host;

    public PermissionSettingPage(LaunchHost host) {
        this.host = host;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", host.getContext().getPackageName(), null));
        host.launchForResult(intent, requestCode);
    }
}
