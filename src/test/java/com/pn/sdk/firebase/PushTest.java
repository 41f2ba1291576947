/*
 * Checks the two ways the SDK posts notifications, read back through Robolectric's shadow
 * NotificationManager. The Firebase messaging service posts messages that carry a title and body,
 * and stores new tokens in LocalStore. The WorkManager worker posts the title and message from its
 * input data.
 */
package com.pn.sdk.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import alralor.util.LocalStore;
import testing.SdkTestCase;

public class PushTest extends SdkTestCase {

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void notificationMessagesArePostedDataMessagesAreNotAndNewTokensAreStored() {
        PnFirebaseMessagingService service = Robolectric.buildService(PnFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("score", "7");
        // A data-only message with just from and score posts nothing.
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(posted().isEmpty());

        // The copy keeps the same data and adds a title and body, and with those the service posts
        // a notification.
        Bundle message = new Bundle(data);
        message.putString("title", "Event");
        message.putString("body", "It starts now");
        service.onMessageReceived(new RemoteMessage(message));
        assertEquals(1, posted().size());
        assertEquals("Event", text(posted().get(0), Notification.EXTRA_TITLE));
        assertEquals("It starts now", text(posted().get(0), Notification.EXTRA_TEXT));

        service.onNewToken("token-2");
        assertEquals("token-2", LocalStore.get("firebaseToken", ""));
    }

    @Test
    public void theLocalPushWorkerPostsItsInputAndSucceeds() {
        // A direct executor runs every task on the test thread, so doWork needs no WorkManager
        // scheduling.
        Executor direct = Runnable::run;
        Data input = new Data.Builder().putString("title", "Energy").putString("message", "Full again").build();
        // WorkerParameters is built by hand with the input data, no tags and a fresh id, because
        // the worker is created directly rather than by WorkManager.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), input, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, 0, direct, new WorkManagerTaskExecutor(direct),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableWorker.Result result = new com.pn.sdk.workManagerPush.PnWorker(app, parameters).doWork();
        // doWork reports success and posts the input's title and message as the notification's
        // title and text.
        assertEquals(ListenableWorker.Result.success(), result);
        assertEquals("Energy", text(posted().get(0), Notification.EXTRA_TITLE));
        assertEquals("Full again", text(posted().get(0), Notification.EXTRA_TEXT));
    }
}
