/*
 * Receives Firebase Cloud Messaging callbacks and turns them into local notifications and a stored
 * token. For a message that carries a notification payload, onMessageReceived reads its title,
 * body and optional image URL, fetches the image through downloadBitmap, and passes all three to
 * NotificationHelper.showNotification. The download runs inside the callback and blocks it until
 * it ends. onNewToken writes each refreshed token into LocalStore.
 */
package com.pn.sdk.firebase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import alralor.util.LocalStore;
import alralor.util.PnLog;

import push.NotificationHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PnFirebaseMessagingService extends FirebaseMessagingService {

    private final String logTag = "AlraLor PnFirebaseMessagingService";

    public PnFirebaseMessagingService() {
    }

    /**
     * Returns null after printing the stack trace on any failure, such as a malformed URL, a
     * connection error or an I/O error. BitmapFactory.decodeStream also returns null when the
     * bytes are not a decodable image, so callers must accept null.
     */
    public Bitmap downloadBitmap(String bitmapUrl) {
        // Initialize a new http url connection
        HttpURLConnection connection = null;
        try {
            URL url = new URL(bitmapUrl);
            connection = (HttpURLConnection)
                    url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // Decode the input stream
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection stays null when the URL constructor throws, hence the guard.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PnLog.debug(logTag, " 推送服务：PnFirebaseMessagingService onCreate");
    }

    /**
     * 在此接收已收到的远程消息。
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        PnLog.debug(logTag, "From: " + message.getFrom() + " Priority:" + message.getPriority());

        // Data-only messages, which have no notification payload, are only logged and never shown.
        if (message.getNotification() != null) {
            String messageBody = message.getNotification().getBody();
            String notifyTitle = message.getNotification().getTitle();
            Bitmap bitmap = null;
            Uri imageUrl = message.getNotification().getImageUrl();
            // Without an image URL the bitmap stays null and the notification carries no picture.
            if (imageUrl != null) {
                String imageUrlString = imageUrl.toString();
                bitmap = downloadBitmap(imageUrlString);
                PnLog.debug(logTag, "Message Notification imageUrl:" + imageUrlString);
            }
            PnLog.debug(logTag, "Message Notification notifyTitle: " + notifyTitle + "  Body: " + messageBody);
            NotificationHelper.showNotification(notifyTitle, messageBody, bitmap);
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        PnLog.debug(logTag, "Firebase token update: " + refreshedToken);
        // The new token overwrites any earlier value under the "firebaseToken" key.
        LocalStore.put("firebaseToken", refreshedToken);
    }
}
