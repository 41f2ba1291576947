/*
 * A ContentProvider used as a startup hook: its onCreate runs with the app process and holds no
 * data. It enables PnLog when the system property "debug.pnlog.output" equals "1", then
 * initialises LocalStore and PnApplication with the provider's context. It also registers a
 * non-exported receiver for the "AlraLorPassportNotification" login broadcast. On that broadcast,
 * when ExitHelper has an instance, it tracks the sign-in and consumes any pending
 * "authorizeIntent" deeplink from PnApplication.configMap.
 */
package com.pn.sdk.provider;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pn.sdk.activitys.PnMainActivity;

import app.rewardads.DataHelper;

import exit.ExitHelper;

import alralor.app.PnApplication;
import alralor.util.AppUtils;
import alralor.util.LocalStore;
import alralor.util.PnLog;

public class PnInitProvider extends ContentProvider {

    private final String logTag = "AlraLor PnInitProvider";

    private void registerLoginReceiver(BroadcastReceiver receiver) {
        IntentFilter loginFilter = new IntentFilter();
        //登录成功广播
        loginFilter.addAction("AlraLorPassportNotification");
        PnLog.debug(logTag, "注册登录广播");
        // With no context, no receiver is registered, and login broadcasts are then missed without
        // any error.
        if(getContext() != null){
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
            ContextCompat.registerReceiver(getContext(), receiver, loginFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    public PnInitProvider() {
    }

    @Override
    public boolean onCreate() {
        Log.d(logTag, "PnInitProvider initialization...");
        try {
            // If reading the property throws, debugEnabled keeps its prior value and only the
            // error is logged.
            if(TextUtils.equals("1", AppUtils.getSystemProperty("debug.pnlog.output"))){
                PnLog.debugEnabled = true;
                PnLog.warn(logTag, "PnSDK调试，显示log...");
            } else {
                Log.w(logTag, "PnLog:" + false);
            }
        } catch (Exception e) {
            Log.d(logTag, "PnLog error:");
            e.printStackTrace();
        }
        // LocalStore is set up before PnApplication initialisation and before the receiver exists,
        // so both can rely on it.
        LocalStore.init(getContext());
        PnApplication.initPnProvider(getContext());
        registerLoginReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(TextUtils.equals(intent.getAction(), "AlraLorPassportNotification")){
                    PnLog.debug(logTag, "PnInitProvider接收到登录广播");
                    // With no ExitHelper instance the broadcast is ignored, and a stored deeplink
                    // stays in configMap for a later login.
                    if(ExitHelper.getInstance() != null){
                        DataHelper.trackSignIn(getContext());

                        String deeplink = (String) PnApplication.configMap.get("authorizeIntent");
                        if(!TextUtils.isEmpty(deeplink)){
                            // The deeplink is removed before it is handled, so a repeated login
                            // broadcast does not open it a second time.
                            PnApplication.configMap.remove("authorizeIntent");
                            PnLog.debug(logTag, "登录完成，移除并解析deeplink: " + deeplink);
                            PnMainActivity.handleDeeplink(deeplink);
                        }
                    }
                }
            }
        });

        // Returning true reports that the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This provider serves no data: query and getType return null, and delete and update
        // report zero rows.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
