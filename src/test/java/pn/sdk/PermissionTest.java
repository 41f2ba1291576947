/*
 * Exercises `requestPermission2` and `handlePermissionAction`. A permission that is undeclared or
 * already granted answers the listener at once. Any other permission opens the host activity with
 * the permission fragment, which asks the system with request code 50001 and turns the answers
 * into listener calls and stored denied and prohibited lists. The QR scanner goes through the same
 * path when it lacks the camera.
 */
package pn.sdk;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.zxing.client.android.CaptureActivity;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import alralor.util.LocalStore;
import app.rewardads.ScanQRCodeHelper;
import fragments.PermissionFragment;
import permission.PermissionListener;
import testing.SdkTestCase;

public class PermissionTest extends SdkTestCase {
    /**
     * Collects the listener's callbacks in order, so tests can assert both which ones came and in
     * what order.
     */
    private final List<String> heard = new ArrayList<>();
    private final PermissionListener listener = new PermissionListener() {
        @Override
        public void onSuccess() {
            heard.add("success");
        }

        @Override
        public void onFailure() {
            heard.add("failure");
        }
    };

    /**
     * A fresh, set-up activity each call, so intents started by one call cannot be mistaken for
     * another's.
     */
    private Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Requests the camera and opens the permission page that the request started. */
    private ActivityController<PnMainActivity> openPermissionPage() {
        Activity game = game();
        PnApi.getInstance().requestPermission2(game, listener, "sdk", true, CAMERA);
        // An ungranted camera permission is not requested from the game activity itself; the game
        // starts the permission page instead.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("permisssion", page.getStringExtra("type"));
        ActivityController<PnMainActivity> controller = Robolectric.buildActivity(PnMainActivity.class, page).setup();
        idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.pn_main_fragments) instanceof PermissionFragment);
        // The page asks the system itself, with code 50001; the tests feed their results back with
        // that same code.
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
        assertEquals(50001, asked.requestCode);
        return controller;
    }

    @Test
    public void undeclaredPermissionsFailAndGrantedOnesSucceedAtOnce() {
        Activity game = game();
        // READ_CONTACTS is not declared, so it fails at once without a page; the camera is then
        // already granted, so it succeeds at once.
        PnApi.getInstance().requestPermission2(game, listener, "sdk", true, "android.permission.READ_CONTACTS");
        shadowOf(app).grantPermissions(CAMERA);
        PnApi.getInstance().requestPermission2(game, listener, "sdk", true, CAMERA);
        assertEquals(List.of("failure", "success"), heard);
        // Neither call opened a page.
        assertNull(shadowOf(game).getNextStartedActivity());
        // With nothing pending, the result is null rather than an empty array.
        assertNull(PnApi.getInstance().getUnauthorizedPermissions());
    }

    @Test
    public void aGrantOnThePermissionPageReachesTheListenerAndClosesThePage() {
        ActivityController<PnMainActivity> page = openPermissionPage();
        // While the page is open, the camera is listed as unauthorized.
        assertArrayEquals(new String[]{CAMERA}, PnApi.getInstance().getUnauthorizedPermissions());
        shadowOf(app).grantPermissions(CAMERA);
        page.get().onRequestPermissionsResult(50001, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(List.of("success"), heard);
        // The page does not finish inside the result callback; it only shows as finishing after it
        // is paused and resumed.
        page.pause().resume();
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void leavingThePageDeniedFailsAndASecondDenialIsKeptAsProhibited() {
        ActivityController<PnMainActivity> page = openPermissionPage();
        final List<Integer> results = new ArrayList<>();
        // This QUERY callback stays attached to the open page, and the values it collects through
        // both denials are checked together below.
        PnApi.getInstance().handlePermissionAction(page.get(), "QUERY", CAMERA, results::add);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        page.get().onRequestPermissionsResult(50001, new String[]{CAMERA}, denied);
        // After the first denial, the permission is kept in a comma-terminated list of denied
        // permissions.
        assertEquals(CAMERA + ",", LocalStore.get("deniedPermissions", ""));
        page.get().onRequestPermissionsResult(50001, new String[]{CAMERA}, denied);
        // A second denial also records it in the prohibited list.
        assertEquals(CAMERA + ",", LocalStore.get("prohibitPermissions", ""));
        assertEquals(List.of(-1, -1, 100), results);
        // Closing the page with the permission still denied sends the single failure to the
        // listener.
        page.destroy();
        idle();
        assertEquals(List.of("failure"), heard);

        shadowOf(app).grantPermissions(CAMERA);
        // A result of 0 after a grant removes the camera from both lists:
        // "android.permission.CAMERA," shrinks to ",".
        PnApi.getInstance().onPermissionResult(CAMERA, 0);
        assertTrue(PnApi.getInstance().areAllPermissionsGranted());
        assertEquals(",", LocalStore.get("deniedPermissions", ""));
        assertEquals(",", LocalStore.get("prohibitPermissions", ""));
    }

    @Test
    public void permissionActionsAskOpenTheSettingsOrQuery() {
        Activity game = game();
        List<Integer> results = new ArrayList<>();
        PnApi.getInstance().handlePermissionAction(game, "PERMIT", CAMERA, results::add);
        // PERMIT asks the system straight from the given activity, with no permission page.
        assertEquals(50001, shadowOf(game).getLastRequestedPermission().requestCode);

        PnApi.getInstance().handlePermissionAction(game, "SETTING", CAMERA, results::add);
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.pn.sdk", settings.intent.getDataString());
        // SETTING opens this app's details screen for result, with request code 5.
        assertEquals(5, settings.requestCode);

        PnApi.getInstance().handlePermissionAction(game, "QUERY", CAMERA, results::add);
        shadowOf(app).grantPermissions(CAMERA);
        PnApi.getInstance().handlePermissionAction(game, "QUERY", CAMERA, results::add);
        PnApi.getInstance().handlePermissionAction(game, "OTHER", CAMERA, results::add);
        // QUERY gives -1 before the grant and 0 after it; OTHER adds nothing.
        assertEquals(List.of(-1, 0), results);
    }

    @Test
    public void theQrScannerOpensWithTheCameraOrAsksForIt() {
        Activity game = game();
        // Without the camera, the scanner opens the permission page, with "sdk" as the extra and
        // the camera as the only permission.
        ScanQRCodeHelper.openScanQRCode(game, null);
        Intent asked = shadowOf(game).getNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals("sdk", asked.getStringExtra("extra"));
        assertArrayEquals(new String[]{CAMERA}, asked.getStringArrayExtra("permissionsName"));

        shadowOf(app).grantPermissions(CAMERA);
        ScanQRCodeHelper.openScanQRCode(game, null);
        Intent scanner = shadowOf(game).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // With the camera granted, the scanner activity starts in a new task.
        assertTrue((scanner.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
