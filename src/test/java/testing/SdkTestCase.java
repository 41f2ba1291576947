package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.pn.sdk.provider.PnInitProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import alralor.app.PnApplication;
import example.GameActivity;

/**
 * Starts the SDK as the app start does (PnInitProvider) in a fresh Robolectric app, after
 * clearing the SDK's static state that outlives one test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected Application app;

    @Before
    public void startSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PnApplication.configMap.clear();
        PnApplication.isForeground = false;
        setStatic(PnApplication.class, "startedActivityCount", 0);
        setStatic(PnApplication.class, "disabledPageCount", 0);
        setStatic(pn.sdk.PnApi.class, "ourInstance", null);
        setStatic(exit.ExitHelper.class, "instance", null);
        ShadowPnWebView.reset();
        installGame(app);
        startProvider(app);
    }

    /** The game's launcher activity, as the game's manifest declares it. */
    public static void installGame(Application app) {
        ComponentName game = new ComponentName(app, GameActivity.class);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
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
        JSONObject json = PnApplication.configJson;
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put(keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected List<Intent> broadcasts(String action) {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
