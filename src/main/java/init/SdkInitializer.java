/*
 * Runs two start-up steps in order, screen measurement then FacebookHelper.initSdk, and keeps no
 * state; only the first step uses the Application.
 */
package init;

import android.app.Application;

import alralor.util.ScreenSize;
import app.rewardads.FacebookHelper;

/**
 * What the app start needs that nothing else starts: the screen size is measured once, and the
 * Facebook SDK, which must run before any login, starts where it is configured.
 */
public abstract class SdkInitializer {

    public static void init(Application application) {
        ScreenSize.detectScreenSize(application);
        FacebookHelper.initSdk();
    }
}
