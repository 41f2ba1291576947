package app.launch;

import android.content.Context;
import android.content.Intent;

/**
 * LaunchHost class
 */
public abstract class LaunchHost {

    /**
     * 获得Context 对象
     */
    public abstract Context getContext();

    /**
     * 带回调跳转
     */
    public abstract void launchForResult(Intent intent, int code);
}
