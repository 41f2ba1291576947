/*
 * Worker whose doWork only writes a debug log line and reports success, doing no other work.
 */
package com.pn.sdk.firebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import alralor.util.PnLog;

public class PnWorker extends Worker {
  public PnWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @NonNull
  @Override
  public Result doWork() {
    String tag = "AlraLor PnWorker";
    PnLog.debug(tag, "Performing long running task in scheduled job");
    return Result.success();
  }
}
