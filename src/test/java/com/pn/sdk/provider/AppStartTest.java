/*
 * Checks that starting the app sets the SDK up before any activity runs, and that the game's
 * activity moves the app between foreground and background.
 */
package com.pn.sdk.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import alralor.app.PnApplication;
import alralor.util.AppUtils;
import alralor.util.LocalStore;
import example.GameActivity;
import testing.AppStartRunner;

@RunWith(AppStartRunner.class)
public class AppStartTest {

    @Test
    public void theAppStartSetsTheSdkUpAndTheGameMovesItToTheForegroundAndBack() throws Exception {
        // AppStartRunner starts the app as Android would, so the provider is registered under its
        // authority and PnApplication already holds the application.
        assertTrue(ShadowContentResolver.getProvider(Uri.parse("content://com.pn.sdk.pninitprovider")) instanceof PnInitProvider);
        assertSame(RuntimeEnvironment.getApplication(), PnApplication.application);
        // The bundled config asset is stored verbatim in LocalStore and parsed into configJson,
        // and the stored main class name is the game's launcher activity.
        assertEquals(AppUtils.readAsset("alralor/config.json"), LocalStore.get("localConfigJson", ""));
        assertTrue(PnApplication.configJson.has("appid"));
        assertEquals(GameActivity.class.getName(), LocalStore.get("mainClassName", ""));

        // setup resumes the game, which sets isForeground; pause and stop clear it.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        assertTrue(PnApplication.isForeground);
        game.pause().stop();
        assertFalse(PnApplication.isForeground);
    }
}
