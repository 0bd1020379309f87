/*
 * Foreground-service way of handing a saved broadcast to a given list of receiver classes.
 * CreateService keeps the context, intent and class names in static fields and starts the service,
 * as a foreground service from API 26. onCreate posts the foreground notification, and then
 * onStartCommand builds each named receiver, passes it the saved intent and stops the service.
 */
package com.melvovo.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class StarBroadcastHandleService2 extends Service {
    private static Context _paramContext;
    private static Intent _paramIntent;
    /**
     * Notification id under which startForeground posts the foreground notification.
     */
    private final int FLAG = 1002;
    private static List<String> _broadcastNames;


    /**
     * The three static fields must be set before onStartCommand runs in the same process. Start
     * failures are swallowed.
     */
    public static void CreateService(Context parent, Intent intent, List<String> broadcastNames) {
        _paramContext = parent;
        _paramIntent = intent;
        _broadcastNames = broadcastNames;

        try {
            Intent targetIntent = new Intent(parent, StarBroadcastHandleService2.class);
            if (Build.VERSION.SDK_INT >= 26) {
                parent.startForegroundService(targetIntent);
            } else {
                parent.startService(targetIntent);
            }
        } catch (Exception e) {

        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Below API 26, this blank Notification is what startForeground receives.
        Notification notification = new Notification();
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 the foreground notification must name a channel that exists.
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    "StarBroadcastHandleService", getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
            notification = new Notification.Builder(this, "StarBroadcastHandleService").build();
        }
        // Called from onCreate because a service started with startForegroundService must call
        // startForeground promptly.
        startForeground(FLAG, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("StarBroadcastHandleService", "StarBroadcastHandleService onStartCommand");
        // Forward the saved broadcast to each named receiver
        for (int i = 0; i < _broadcastNames.size(); i++) {
            try {
                // Each failure, including a missing class or no public no-argument constructor, is
                // swallowed, so the remaining names are still tried.
                BroadcastReceiver _broadcastReceiver = (BroadcastReceiver) Class.forName(_broadcastNames.get(i)).newInstance();
                _broadcastReceiver.onReceive(_paramContext, _paramIntent);
            } catch (Throwable e) {
            }
        }
        // The broadcasts are handed on, so the service and its foreground notification end here.
        stopSelf(startId);
        return Service.START_NOT_STICKY;

    }
}
