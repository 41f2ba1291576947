/*
 * showNotification builds and posts one notification through the application context. It makes
 * sure the channel exists, picks an icon, sets a tap to open the app's launch intent, and adds a
 * big-picture style when given a picture. Each call uses a new id, so notifications stack instead
 * of replacing one another.
 */
package push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import alralor.app.PnApplication;

/**
 * Posts the SDK's push and local notifications; a tap opens the app.
 */
public abstract class NotificationHelper {
    public static final String CHANNEL_ID = "alralor_push";
    /**
     * Ids start at 1 and rise with each post in this process; they start over after a restart.
     */
    private static int nextId = 1;

    public static void showNotification(String title, String body, Bitmap picture) {
        Context context = PnApplication.application;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists has no further effect, so this runs on every
            // call; versions before Android O have no channels.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A notification needs a small icon, so an app without its own icon falls back to the
        // system info icon.
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Newer Android versions require a mutability flag on pending intents. Without a
            // launch activity, the notification gets no tap action.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        if (picture != null) {
            builder.setLargeIcon(picture).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
        }
        Notification notification = builder.build();
        manager.notify(nextId++, notification);
    }
}
