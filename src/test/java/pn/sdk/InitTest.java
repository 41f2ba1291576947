/*
 * Checks `init2`: stored config values replace the app id and channel arguments, a configured
 * suffix is appended to the channel, and the init page loads at once only when a device id is
 * already stored. Otherwise the page waits until idle work has produced that id.
 */
package pn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import alralor.util.LocalStore;
import app.rewardads.AppLovinRewardHelper;
import exit.ExitHelper;
import testing.SdkTestCase;
import testing.ShadowPnWebView;

@Config(shadows = ShadowPnWebView.class)
public class InitTest extends SdkTestCase {
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void configOverridesTheArgumentsTheChannelGetsItsSuffixAndTheChainRuns() throws Exception {
        // Stored config wins over `init2`'s own arguments, which is why "arg-app" and "arg-ch" are
        // never seen.
        config("appid", "cfg-app", "channel", "cfg-ch", "channel_suffix", "x");
        // The device id exists before init; this is what lets the init page load without waiting.
        assertNotNull(LocalStore.get("tapdbDeviceId", null));
        PnApi.getInstance().init2(game, "arg-app", "key-1", "arg-ch", "en");
        assertEquals("cfg-app", LocalStore.get("appid", ""));
        // The channel and suffix are joined with an underscore: "cfg-ch" and "x" give "cfg-ch_x".
        assertEquals("cfg-ch_x", LocalStore.get("channel", ""));
        assertEquals("key-1", LocalStore.get("appkey", ""));
        assertEquals("en", LocalStore.get("langid", ""));
        // with a stored device id the init page loads at once
        assertNotNull(ShadowPnWebView.lastWithPage("init.html"));
        assertNotNull(ExitHelper.getInstance());
        idle();
        assertFalse(LocalStore.get("firebaseToken", "").isEmpty());
        // The field is private and static, so it is read by reflection; it stays null, meaning
        // init created no rewarded-ad helper.
        Field ads = AppLovinRewardHelper.class.getDeclaredField("instance");
        ads.setAccessible(true);
        assertNull(ads.get(null));
    }

    @Test
    public void anEmptyChannelStaysEmptyAndTheInitPageWaitsForTheDeviceId() throws Exception {
        // Without a stored device id, init must put off loading its page.
        LocalStore.remove("tapdbDeviceId");
        PnApi.getInstance().init2(game, "arg-app", "key-1", "", "en");
        assertEquals("arg-app", LocalStore.get("appid", ""));
        // The default "x" tells a stored empty value apart from a missing one: an empty channel is
        // stored, and no suffix is added.
        assertEquals("", LocalStore.get("channel", "x"));
        assertNull(ShadowPnWebView.lastWithPage("init.html"));
        idle();
        // After idle work runs, the device id exists and the deferred page has loaded.
        assertNotNull(ShadowPnWebView.lastWithPage("init.html"));
        assertFalse(LocalStore.get("tapdbDeviceId", "").isEmpty());
    }
}
