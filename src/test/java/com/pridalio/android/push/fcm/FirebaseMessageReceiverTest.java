/*
 * Drives FirebaseMessageReceiver, a Firebase messaging service, through Robolectric to check token
 * refresh and message delivery. setUp starts each test in a fresh process with a random app key,
 * so the token records read through PushServers.tokens(appKey) belong to that test alone. It also
 * installs a listener that records each message with its background flag. Messages arrive as
 * Firebase intents passed to deliver, which starts the service once. Later steps wait with
 * PushTestAccess.await because the results appear asynchronously.
 */
package com.pridalio.android.push.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushTestAccess;
import com.pridalio.android.push.ToastPush;
import com.pridalio.android.push.ToastPushAgreement;
import com.pridalio.android.push.ToastPushConfiguration;
import com.pridalio.android.push.ToastPushMessageHandler;
import com.pridalio.android.push.ToastPushMessageReceiver;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.message.ToastRemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.push.PushServers;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessageReceiverTest {
    private Application app;
    private String appKey;
    /**
     * Each entry pairs the received message with the isBackground flag the listener was given,
     * read back as [0] and [1].
     */
    private final List<Object[]> received = new ArrayList<>();

    /** An app's receiver, as the gamebase PushFCMListener is one. */
    public static class AppReceiver extends ToastPushMessageReceiver {
        /**
         * The list is static, so it collects messages across tests and instances, and tests read
         * its last element instead of assuming it is empty.
         */
        static final List<ToastRemoteMessage> MESSAGES = new ArrayList<>();

        @Override
        public void onMessageReceived(Context context, ToastRemoteMessage message) {
            MESSAGES.add(message);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = PushTestAccess.freshProcess();
        // A random key keeps this test's token records apart from any left by earlier tests.
        appKey = "app-" + UUID.randomUUID();
        ToastPush.initialize("FCM", ToastPushConfiguration.newBuilder(app, appKey)
                .setServiceZone(ServiceZone.REAL).setCountry("KR").setLanguage("ko").build());
        ToastPush.setOnReceiveMessageListener((message, isBackground) ->
                received.add(new Object[] {message, isBackground}));
    }

    private void deliver(Intent intent) {
        // create followed by startCommand runs the service's intent handling once for this intent,
        // as the platform would when a message is delivered.
        Robolectric.buildService(FirebaseMessageReceiver.class, intent).create().startCommand(0, 1);
    }

    /**
     * Builds a data message from sender-1 whose title and body embed the id, so notifications and
     * listener calls can be matched to it.
     */
    private static Intent message(String id) {
        return FirebaseMessagingService.messageIntent(new RemoteMessage.Builder("sender-1")
                .addData("messageId", id)
                .addData("title", "Title " + id)
                .addData("body", "Body " + id)
                .build());
    }

    @Test
    public void newTokenReRegistersTheStoredUser() throws Exception {
        ToastSdk.setUserId("user-3");
        AtomicReference<PushResult> result = new AtomicReference<>();
        ToastPush.registerToken(app, ToastPushAgreement.newBuilder(true).build(), (r, t) -> result.set(r));
        // The first registration must finish before the old token is read from the server records.
        PushTestAccess.await("registerToken", () -> result.get() != null);
        String oldToken = PushServers.tokens(appKey).get(0).getString("token");

        // Deleting the instance id makes the next getInstanceId return a different token, which
        // the later inequality check confirms.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        String newToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // Delivering the new-token intent is the only trigger for re-registration here, since no
        // registerToken call follows.
        deliver(FirebaseMessagingService.newTokenIntent(newToken));

        // Exactly one record holding the new token means the old record was replaced rather than
        // joined by a second one.
        PushTestAccess.await("re-registration", () -> {
            List<JSONObject> tokens = PushServers.tokens(appKey);
            return tokens.size() == 1 && tokens.get(0).getString("token").equals(newToken);
        });
        assertFalse(oldToken.equals(newToken));
        // The user id stored before the first registration is carried into the re-registration.
        assertEquals("user-3", PushServers.tokens(appKey).get(0).getString("uid"));
    }

    @Test
    public void messageGoesToTheAppReceiver() throws Exception {
        ComponentName receiver = new ComponentName(app, AppReceiver.class);
        // The receiver is registered with a filter for ToastPushMessageHandler.ACTION, so a
        // broadcast for that action can resolve to it.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver,
                new IntentFilter(ToastPushMessageHandler.ACTION));
        PushTestAccess.keepOnlyMessageReceiver(app, receiver);

        deliver(message("m-1"));

        // If several broadcasts target the receiver, the loop keeps the last one.
        Intent broadcast = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (receiver.equals(intent.getComponent())) {
                broadcast = intent;
            }
        }
        assertNotNull(broadcast);
        assertEquals("sender-1", broadcast.getStringExtra(ToastPushMessageHandler.PUSH_SENDER_KEY));
        // The recorded broadcast is handed to a new AppReceiver directly, which runs the
        // ToastPushMessageReceiver conversion into a ToastRemoteMessage.
        new AppReceiver().onReceive(app, broadcast);
        ToastRemoteMessage remote = AppReceiver.MESSAGES.get(AppReceiver.MESSAGES.size() - 1);
        assertEquals("m-1", remote.getMessage().getMessageId());
        assertEquals("Title m-1", remote.getMessage().getTitle().toString());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PushTestAccess.await("listener", () -> !received.isEmpty());
        // While the app receiver handles the message no notification is posted, but the listener
        // still gets the message.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals("m-1", ((ToastPushMessage) received.get(0)[0]).getMessageId());
    }

    @Test
    public void withoutReceiverTheMessageIsPostedOnlyInTheBackground() throws Exception {
        // Passing null leaves no app receiver, so the SDK handles the message itself.
        PushTestAccess.keepOnlyMessageReceiver(app, null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        deliver(message("m-2"));
        PushTestAccess.await("notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Title m-2", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body m-2", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Channels made by the SDK use ids beginning with TOAST-, and that channel must exist for
        // the notification to use it.
        assertTrue(notification.getChannelId().startsWith("TOAST-"));
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        PushTestAccess.await("listener", () -> received.size() == 1);
        // No activity has been started yet, so the app counts as being in the background.
        assertEquals(true, received.get(0)[1]);

        // Starting an activity puts the app in the foreground for the next message.
        Robolectric.buildActivity(Activity.class).create().start();
        deliver(message("m-3"));
        PushTestAccess.await("listener", () -> received.size() == 2);
        assertEquals(false, received.get(1)[1]);
        // In the foreground the listener gets isBackground false and the count stays at one, so
        // m-3 posts no notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }
}
