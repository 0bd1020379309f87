/*
 * Stand-in for Firebase's FirebaseMessagingService (com.google.firebase:firebase-messaging, an AAR
 * from Google's repository), not part of the product. In place of Play services, whoever delivers
 * starts the declared service (intent action MESSAGING_EVENT) with an intent made by
 * messageIntent() or newTokenIntent(); the service hands it to onMessageReceived or onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public static final String ACTION = "com.google.firebase.MESSAGING_EVENT";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_TOKEN = "token";

    /** An intent that delivers the message to the service. */
    public static Intent messageIntent(RemoteMessage message) {
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        return new Intent(ACTION).putExtra(EXTRA_FROM, message.getFrom()).putExtra(EXTRA_DATA, data);
    }

    /** An intent that tells the service of a new token. */
    public static Intent newTokenIntent(String token) {
        return new Intent(ACTION).putExtra(EXTRA_TOKEN, token);
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_TOKEN)) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        } else if (intent != null && intent.hasExtra(EXTRA_DATA)) {
            Bundle bundle = intent.getBundleExtra(EXTRA_DATA);
            Map<String, String> data = new HashMap<>();
            for (String key : bundle.keySet()) {
                data.put(key, bundle.getString(key));
            }
            onMessageReceived(new RemoteMessage(intent.getStringExtra(EXTRA_FROM), data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
