/*
 * Follows a push message that asks for a delivery receipt through FirebaseMessageReceiver and
 * checks the receipts PushServers gets for the app key. A RECEIVED receipt follows arrival, and an
 * OPENED receipt follows once the notification's tap intent runs ToastNotificationService. The
 * second test starts with no active network and shows the receipt is first written to the
 * analytics queue file in the app's files directory. That receipt is only sent after the network
 * returns and a connectivity broadcast goes out. Each test calls freshProcess itself and uses a
 * random app key.
 */
package com.pridalio.android.push.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.PushTestAccess;
import com.pridalio.android.push.ToastPush;
import com.pridalio.android.push.ToastPushConfiguration;
import com.pridalio.android.push.fcm.FirebaseMessageReceiver;
import com.pridalio.android.push.notification.ToastNotificationService;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.push.PushServers;

@RunWith(RobolectricTestRunner.class)
public class ToastPushAnalyticsTest {

    /**
     * Passing null disables every receiver of ToastPushMessageHandler.ACTION in the app before FCM
     * is initialized in the alpha zone.
     */
    private static void initialize(Application app, String appKey) {
        PushTestAccess.keepOnlyMessageReceiver(app, null);
        ToastPush.initialize("FCM", ToastPushConfiguration.newBuilder(app, appKey)
                .setServiceZone(ServiceZone.ALPHA).setCountry("KR").setLanguage("ko").build());
    }

    /**
     * The message asks for a delivery receipt and carries receipt data with messageId a-1 and
     * campaign c-9, which the receipts must echo; FirebaseMessageReceiver is started as a service
     * with the resulting FCM intent.
     */
    private static void receive() {
        Intent push = FirebaseMessagingService.messageIntent(new RemoteMessage.Builder("sender-1")
                .addData("messageId", "a-1")
                .addData("title", "Sale")
                .addData("body", "Today only")
                .addData("messageDeliveryReceipt", "true")
                .addData("messageDeliveryReceiptData", "{\"messageId\":\"a-1\",\"campaign\":\"c-9\"}")
                .build());
        Robolectric.buildService(FirebaseMessageReceiver.class, push).create().startCommand(0, 1);
    }

    @Test
    public void receivedAndOpenedReachTheCollector() throws Exception {
        Application app = PushTestAccess.freshProcess();
        String appKey = "app-" + UUID.randomUUID();
        initialize(app, appKey);
        receive();

        PushTestAccess.await("RECEIVED receipt", () -> PushServers.receipts(appKey).size() == 1);
        JSONObject received = PushServers.receipts(appKey).get(0);
        // The first receipt is RECEIVED and carries the receipt data as sent, campaign included.
        assertEquals("RECEIVED", received.getString("event"));
        assertEquals("c-9", received.getJSONObject("messageDeliveryReceiptData").getString("campaign"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Receiving also posts exactly one notification.
        PushTestAccess.await("notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's content intent holds what a tap would send, and starting
        // ToastNotificationService with it plays the tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildService(ToastNotificationService.class, tap).create().startCommand(0, 2);

        // The open adds a second receipt, OPENED, for the same message id.
        PushTestAccess.await("OPENED receipt", () -> PushServers.receipts(appKey).size() == 2);
        List<JSONObject> receipts = PushServers.receipts(appKey);
        assertEquals("OPENED", receipts.get(1).getString("event"));
        assertEquals("a-1", receipts.get(1).getJSONObject("messageDeliveryReceiptData").getString("messageId"));
    }

    @Test
    public void receiptsWaitInTheQueueFileUntilTheNetworkIsUp() throws Exception {
        Application app = PushTestAccess.freshProcess();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later; setting null leaves no active network.
        NetworkInfo up = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String appKey = "app-" + UUID.randomUUID();
        initialize(app, appKey);
        receive();

        // The queue file's header holds the number of entries after the file length.
        File queue = new File(app.getFilesDir(), "toast/push/analytics-queue");
        PushTestAccess.await("queued receipt", () -> {
            // readInt at offset 4 needs bytes 4 to 7, so a file shorter than 8 bytes cannot hold
            // the count yet and would throw EOFException.
            if (queue.length() < 8) {
                return false;
            }
            try (RandomAccessFile file = new RandomAccessFile(queue, "r")) {
                file.seek(4);
                return file.readInt() == 1;
            }
        });
        // Queued, not sent: nothing has reached the server while offline.
        assertTrue(PushServers.receipts(appKey).isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(up);
        // The broadcast follows the restore so connectivity listeners see the change, after which
        // the queued receipt must arrive as RECEIVED.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PushTestAccess.await("RECEIVED receipt", () -> PushServers.receipts(appKey).size() == 1);
        assertEquals("RECEIVED", PushServers.receipts(appKey).get(0).getString("event"));
    }
}
