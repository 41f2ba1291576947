/*
 * Builds broadcast action names by prefixing the app's package. For example, package a.b and name
 * PAY give a.b.PAY.
 */
package action;

import android.content.Context;

/**
 * Broadcast actions of the SDK are named within the app's package, so that two apps that both
 * carry the SDK do not hear each other.
 */
public abstract class ActionHelper {

    public static String buildAction(Context context, String name) {
        return context.getPackageName() + "." + name;
    }
}
