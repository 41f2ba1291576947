// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which is not served. Not the
// real library; see README "Stand-ins". The host delivers messages and new tokens to the two
// callbacks; nothing binds to it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
