// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (a push service): the app's
// messaging service, started by the push service for each event.
// - A push: an intent whose extras are the data of the message (any action, e.g.
//   "com.google.firebase.MESSAGING_EVENT") -> onMessageReceived(RemoteMessage of the extras).
// - A new registration token: action "com.google.firebase.messaging.NEW_TOKEN" with the string
//   extra "token" -> onNewToken(token).
// Each event is handled where onStartCommand runs (the main thread), then the service stops itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
