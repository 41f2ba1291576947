/*
 * Opens the QR scanning screen once camera access is available. openScanQRCode installs a scan
 * listener with no overrides on PnZxingHelper. It then starts CaptureActivity at once when the
 * platform has no runtime permissions or the camera permission is already held. Otherwise it asks
 * ExitHelper for the permission and starts the scanner only if access is granted while the app is
 * in the foreground.
 */
package app.rewardads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.PnZxingHelper;
import com.google.zxing.client.android.ScanQRListener;

import exit.ExitHelper;
import alralor.app.PnApplication;
import alralor.util.PnLog;
import permission.PermissionListener;

/**
 * 扫码类助手
 *
 */
public abstract class ScanQRCodeHelper {

    // -------------------------------------------------------------------------
    // QR Code

    /** 打开扫码窗口 */
    public static void openScanQRCode(final Activity activity, ExitHelper.PermissionRequest request) {
        PnLog.debug("AlraLor ScanQRCodeHelper", "openScanQRCode");
        // The listener uses only the interface's default methods, so scan results get no handling
        // here.
        PnZxingHelper.setScanQRListener(new ScanQRListener() {});
        try {
            // Below API 23 permissions are granted at install time, so no runtime check is needed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                startScanActivity(activity);
            } else {
                // 相机权限
                int perm = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                if (perm == PackageManager.PERMISSION_GRANTED) {
                    startScanActivity(activity);
                } else {
                    ExitHelper.requestPermission(activity, new PermissionListener() {
                        @Override
                        public void onSuccess() {
                            PnLog.debug("AlraLor ScanQRCodeHelper", "相机授权成功～");
                            // If the grant arrives while the app is in the background, the scanner
                            // is not opened and the user has to start the scan again.
                            if (PnApplication.isForeground) {
                                launchScan(activity);
                            }
                            return;
                        }

                        @Override
                        public void onFailure() {
                            PnLog.warn("AlraLor ScanQRCodeHelper", "相机授权失败～");
                            return;
                        }
                    }, false, new String[] {Manifest.permission.CAMERA});
                }
            }
        } catch (Exception e) {
            // Any exception from the permission check or the start is printed and swallowed; the
            // caller is not told.
            e.printStackTrace();
        }
    }

    /** start ScanActivty */
    private static void startScanActivity(Context context) {
        PnLog.verbose("AlraLor ScanQRCodeHelper", "start scan QR code Activty....");
        Intent intnet = new Intent(context, CaptureActivity.class);
        // NEW_TASK lets the scanner start from a plain Context, which launchScan accepts.
        intnet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intnet);
    }

    /** 启动扫码页面 */
    static void launchScan(Context activity) {
        startScanActivity(activity);
    }
}
