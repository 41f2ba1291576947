/*
 * Adapts an Activity to LaunchHost, so the activity is both the returned Context and the component
 * that starts activities for results.
 */
package app.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityHost extends LaunchHost {

    private Activity activity;

    public ActivityHost(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void launchForResult(Intent intent, int code) {
        activity.startActivityForResult(intent, code);
    }
}
