/*
 * Abstract receiver type whose static helper sends a broadcast with no extras, using the action
 * name that ActionHelper.buildAction derives from the given context and action.
 */
package com.pn.sdk.permissions.baselibrary.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import action.ActionHelper;

abstract class BroadcastSender extends BroadcastReceiver {

    public static void sendBroadcastAction(Context context, String action) {
        Intent intent = new Intent(ActionHelper.buildAction(context, action));
        context.sendBroadcast(intent);
    }
}
