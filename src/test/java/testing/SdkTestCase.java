/*
 * Serves as the base for SDK tests. Before each test it takes Robolectric's application and clears
 * the static state of ShadowPnWebView and PlayStore. Its helpers let a test change config values,
 * attach PnInitProvider by hand, run posted main-looper work with idle, and read back the
 * broadcasts the app sent, such as payment notifications.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.pn.sdk.provider.PnInitProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import alralor.app.PnApplication;

/**
 * A test of the SDK in its host: the app has started (AppStartRunner), so PnInitProvider has
 * set the SDK up.
 */
@RunWith(AppStartRunner.class)
public abstract class SdkTestCase {
    protected Application app;

    @Before
    public void startSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both shadows keep their state in static fields, so without these resets one test's web
        // views and purchases would carry into the next.
        ShadowPnWebView.reset();
        PlayStore.reset();
    }

    /** As the app start does on a device: the provider gets the Application as its context. */
    public static PnInitProvider startProvider(Application app) {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.pn.sdk.pninitprovider";
        PnInitProvider provider = new PnInitProvider();
        provider.attachInfo(app, info);
        return provider;
    }

    /** Sets config.json values for this test. */
    protected static void config(String... keysAndValues) throws Exception {
        // Changes PnApplication.configJson in place, and startSdk does not reset it. Arguments
        // come as key and value pairs; an odd count throws ArrayIndexOutOfBoundsException when the
        // last key has no value.
        JSONObject json = PnApplication.configJson;
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put(keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    protected static void idle() {
        // Runs every message already due on the main looper, which is where PlayStore and the ad
        // classes deliver their results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected List<Intent> broadcasts(String action) {
        List<Intent> sent = new ArrayList<>();
        // Lists every broadcast the app has sent, in the order sent, keeping those whose action
        // matches exactly.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /** each AlraLorPaymentNotification as product|nonce|order id|transaction id */
    protected List<String> payments() {
        List<String> ends = new ArrayList<>();
        for (Intent intent : broadcasts("AlraLorPaymentNotification")) {
            // A missing extra appears as "null", so product gold with nonce n1 and no ids gives
            // "gold|n1|null|null".
            ends.add(intent.getStringExtra("productid") + "|" + intent.getStringExtra("nonce") + "|" + intent.getStringExtra("orderid") + "|" + intent.getStringExtra("transactionid"));
        }
        return ends;
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Works only on static fields, since the receiver passed is null; setting a static final
        // field throws even after setAccessible.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
