/*
 * Reads or replaces the text of the system clipboard's primary clip. An empty or null string means
 * read, and any other string means write. On Android 10 (API 29) and later, when an activity is
 * given, getClipboardText and setClipboardText hand the work to postClipboardTask. That method
 * posts it to the activity's decor view, so it runs later on the main thread and answers through
 * the callback. Otherwise readOrWriteClipboard runs at once against the application context, and
 * reads hand their result straight to the callback. A failed read reports an empty string rather
 * than null.
 */
package alralor.util;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import alralor.app.PnApplication;

public abstract class ClipboardUtil {
  /**
   * The task and the lifecycle listener refer to each other, so the listener is held in a
   * one-element array that the runnable can capture before the listener exists. The listener
   * reacts only to destruction, where it drops the pending task, so a read whose activity is
   * destroyed first never calls its callback.
   */
  private static void postClipboardTask(final Activity activity, final ClipboardCallback callback, final String data) {
    final Application.ActivityLifecycleCallbacks[] listener = new Application.ActivityLifecycleCallbacks[1];
    final Runnable runnable = new Runnable() {
      public void run() {
        // Unregistering before anything else keeps the listener from outliving the task, whichever
        // branch follows.
        activity.unregisterActivityLifecycleCallbacks(listener[0]);
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {

          // Writes pass a null callback, which is why this branch checks it.
          if (callback != null) {
            callback.invoke("");
          }

        } else {
          // Each missing step on the read path, from no primary clip to blank text in the first
          // item, reports an empty string. Only item 0 of the clip is read.
          if (TextUtils.isEmpty(data)) {
            if (!clipboardManager.hasPrimaryClip()) {
              callback.invoke("");
            } else {
              ClipData clipData = clipboardManager.getPrimaryClip();
              if (clipData != null) {
                if (clipData.getItemCount() < 1) {
                  callback.invoke("");
                } else {
                  ClipData.Item item = clipData.getItemAt(0);
                  if (item == null) {
                    callback.invoke("");
                  } else {
                    CharSequence text = item.getText();
                    if (TextUtils.isEmpty(text)) {
                      callback.invoke("");
                    } else {
                      callback.invoke(text.toString());
                    }
                  }
                }
              } else {
                callback.invoke("");
              }
            }
          } else {
            // A write replaces the primary clip with a plain-text clip labeled "alralor data".
            ClipData clipData = ClipData.newPlainText("alralor data", data);
            clipboardManager.setPrimaryClip(clipData);
          }
        }
      }
    };

    // Activity.registerActivityLifecycleCallbacks exists only from API 29, which matches the
    // callers' version check. The task unregisters its listener when it runs.
    listener[0] = new Application.ActivityLifecycleCallbacks() {
      public void onActivityCreated(Activity activity, Bundle bundle) {
        
      }

      public void onActivityStarted(Activity activity) {
        
      }

      public void onActivityResumed(Activity activity) {
        
      }

      public void onActivityPaused(Activity activity) {
        
      }

      public void onActivityStopped(Activity activity) {
        
      }

      public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        
      }

      // removeCallbacks cancels the task if it has not run yet and does nothing if it already ran.
      public void onActivityDestroyed(Activity activity) {
        activity.getWindow().getDecorView().removeCallbacks(runnable);
      }
    };
    activity.registerActivityLifecycleCallbacks(listener[0]);


    // View.post queues the task for the main thread; if the decor view is not attached yet, the
    // task waits until it is.
    activity.getWindow().getDecorView().post(runnable);
  }

  /**
   * Synchronous counterpart of the posted task, using the application context. It returns the clip
   * text on a read and an empty string after a write.
   */
  private static String readOrWriteClipboard(String point) {
            ClipboardManager clipboardManager = (ClipboardManager)PnApplication.application.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return "";
        } else {

            if (TextUtils.isEmpty(point)) {
                if (!clipboardManager.hasPrimaryClip()) {
                    return "";
                } else {
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    if (clipData != null && clipData.getItemCount() >= 1) {
                        ClipData.Item item = clipData.getItemAt(0);
                        if (item == null) {
                            return "";
                        } else {
                            CharSequence text = item.getText();
                            if (TextUtils.isEmpty(text)) {
                                return "";
                            } else {
                                return text.toString();
                            }
                        }
                    } else {
                        return "";
                    }
                }
            } else {
                ClipData clipData = ClipData.newPlainText("alralor data", point);
                clipboardManager.setPrimaryClip(clipData);
                return "";
            }
        }
    }

  /**
   * On the synchronous path the callback runs before this method returns, on the calling thread.
   * On the posted path it comes later, on the main thread.
   */
  public static void getClipboardText(Activity activity, ClipboardCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity != null) {


            PnLog.debug("AlraLor ClipboardUtil", "getClipboardText  >=Build.VERSION_CODES.Q");
            ClipboardUtil.postClipboardTask(activity, callback, "");
        } else {

            PnLog.debug("AlraLor ClipboardUtil", "getClipboardText  <Build.VERSION_CODES.Q");
            String text = ClipboardUtil.readOrWriteClipboard("");
            callback.invoke(text);
        }

  }

  /**
   * Writes need no result, so the posted task gets a null callback and the synchronous return
   * value is dropped.
   */
  public static void setClipboardText(Activity activity, String point) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity != null) {
      PnLog.debug("AlraLor ClipboardUtil", "setClipboardText  >=Build.VERSION_CODES.Q");
      postClipboardTask(activity, null, point);
    } else {
      PnLog.debug("AlraLor ClipboardUtil", "setClipboardText  <Build.VERSION_CODES.Q");
      readOrWriteClipboard(point);
    }

  }

  public interface ClipboardCallback {
    void invoke(String text);
  }
}
