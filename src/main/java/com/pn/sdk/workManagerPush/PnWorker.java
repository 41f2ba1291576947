/*
 * Worker that shows a local notification built from its input data. It reads the "title" and
 * "message" strings, shows them with no image through NotificationHelper.showNotification, and
 * always reports success.
 */
package com.pn.sdk.workManagerPush;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import alralor.util.PnLog;

import push.NotificationHelper;

import org.jetbrains.annotations.NotNull;

/**
 * 本地消息推送的处理
 */
public class PnWorker extends Worker {

    public PnWorker(
            @NonNull @NotNull Context context,
            @NonNull @NotNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NotNull
    @Override
    public Result doWork() {
        String tag = "AlraLor PnWorker";
        PnLog.verbose(tag, "doWork()");
        String title = "";
        String message = "";

        Data inputData = getInputData();
        if(inputData != null){
            // Data.getString returns null for a missing key, so a missing title or message
            // replaces the empty-string default with null.
            title = inputData.getString("title");
            message = inputData.getString("message");
        }
        PnLog.debug(tag, "执行本地推送, 标题: " + title + " 内容: " + message);
        // A null bitmap means the notification has no picture.
        NotificationHelper.showNotification(title, message, null);
        // Success is returned even if the notification could not be shown, so WorkManager never
        // retries this work.
        return Result.success();
    }
}
