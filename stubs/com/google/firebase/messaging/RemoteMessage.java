// Stand-in for Firebase Cloud Messaging's RemoteMessage, which is not served. Not the real library;
// see README "Stand-ins". It reads a message from the Bundle it is given: "from", "priority" and,
// for a notification message, "title", "body" and "image".
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

public class RemoteMessage {
    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public int getPriority() {
        String priority = bundle.getString("priority");
        if ("high".equals(priority)) {
            return PRIORITY_HIGH;
        }
        return "normal".equals(priority) ? PRIORITY_NORMAL : PRIORITY_UNKNOWN;
    }

    /** null for a data-only message */
    public Notification getNotification() {
        if (bundle.getString("title") == null && bundle.getString("body") == null) {
            return null;
        }
        return new Notification(bundle);
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString("title");
        }

        public String getBody() {
            return bundle.getString("body");
        }

        public Uri getImageUrl() {
            String image = bundle.getString("image");
            return image == null ? null : Uri.parse(image);
        }
    }
}
