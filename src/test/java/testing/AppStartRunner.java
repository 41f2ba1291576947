/*
 * Before each test, the runner turns content-provider installation on, lets Robolectric start the
 * app, and then resets named static fields by reflection through the sandbox's class loader. After
 * each test, it turns installation off again. The provider switch is set before the app starts and
 * cleared in the final step, so it never leaks into another test. A subclass can pass a resource
 * apk, which replaces the build system's properties.
 */
package testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;

/**
 * Robolectric as the SDK's host: each test starts like a fresh app process, where Android
 * creates the manifest's content providers (PnInitProvider) before Application.onCreate.
 * Robolectric installs no providers unless asked, so the runner asks and turns it off again
 * after the test (the environment is shared). It also keeps the SDK's static state from one test
 * to the next in its class loader, where a new process would start without it: that state is
 * reset once the app has started.
 */
public class AppStartRunner extends RobolectricTestRunner {
    /**
     * Null means the build system's own resource properties are used.
     */
    private final String resourceApk;

    public AppStartRunner(Class<?> testClass) throws InitializationError {
        this(testClass, null);
    }

    /** An app with the game's own resources over the SDK's, in an apk of build/android.sh. */
    protected AppStartRunner(Class<?> testClass, String resourceApk) throws InitializationError {
        super(testClass);
        this.resourceApk = resourceApk;
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        if (resourceApk == null) {
            return super.getBuildSystemApiProperties();
        }
        // Only the resource apk property is set; no other build-system property is carried over.
        Properties properties = new Properties();
        properties.setProperty("android_resource_apk", resourceApk);
        return properties;
    }

    private static void installProviders(Sandbox sandbox, boolean install) throws Exception {
        // The environment belongs to the sandbox's class loader, so its setter is looked up by
        // name and invoked reflectively.
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        Method set = environment.getClass().getMethod("setInstallContentProviders", boolean.class);
        set.invoke(environment, install);
    }

    private static void setStatic(ClassLoader loader, String type, String name, Object value) throws Exception {
        // Loading the class through the sandbox loader reaches the copy of the field that the
        // test's code sees, not the runner's copy.
        Field field = loader.loadClass(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Must come before the base setup, because that is where the app starts and providers are
        // created.
        installProviders(sandbox, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // what a new process would not have: the state of the SDK's earlier runs in this class loader
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        ((Map) loader.loadClass("alralor.app.PnApplication").getField("configMap").get(null)).remove("privateSigned");
        // These run after the base setup, so they overwrite whatever the previous test left,
        // resetting counters to 0 and held instances to null.
        setStatic(loader, "alralor.app.PnApplication", "isForeground", false);
        setStatic(loader, "alralor.app.PnApplication", "startedActivityCount", 0);
        setStatic(loader, "alralor.app.PnApplication", "disabledPageCount", 0);
        // Drops the held `PnApi` instance, so a test never reuses one from an earlier test.
        setStatic(loader, "pn.sdk.PnApi", "ourInstance", null);
        setStatic(loader, "exit.ExitHelper", "instance", null);
        setStatic(loader, "alralor.util.AppUtils", "antiAddictionState", "");
        setStatic(loader, "app.rewardads.AppLovinRewardHelper", "instance", null);
        setStatic(loader, "app.rewardads.AppLovinRewardHelper", "rewardedAd", null);
    }

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        try {
            // Clears the flag on the same sandbox in which `beforeTest` set it.
            installProviders(getSandbox(method), false);
        } catch (Exception e) {
            // This override cannot throw checked exceptions, so a reflection failure is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        super.finallyAfterTest(method);
    }
}
