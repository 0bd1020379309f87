package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.push.fcm.PushFCMListener;
import com.pridalio.android.push.fcm.FirebaseMessageReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.push.PushServers;
import stubs.gamebase.GamebaseTestState.Answer;

@RunWith(RobolectricTestRunner.class)
public class GamebasePushTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = GamebaseSession.start();
        // The game's screen is its launcher, which a tapped notification opens.
        ComponentName launcher = new ComponentName(activity, Activity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the activity with a MAIN/LAUNCHER filter on the shadow package manager lets
        // the package's launcher be resolved; without it a lookup of the launcher finds nothing.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, main);
    }

    @After
    public void tearDown() throws Exception {
        // Clears ToastGbIap's static module container so a later test's initialize does not
        // dispose this test's billing services; it does not log out or reset Gamebase.
        GamebaseSession.finish();
    }

    /**
     * Returns what queryPush reports after registering, so callers see the stored state rather
     * than what they passed in. Each step waits for its callback and fails with the error's text
     * as the message if an error came back; data is read only after both succeed.
     */
    private PushConfiguration register(PushConfiguration configuration) throws Exception {
        Answer<Object> registered = new Answer<>();
        Gamebase.Push.registerPush(activity, configuration, registered);
        registered.await();
        assertNull(String.valueOf(registered.error), registered.error);

        Answer<PushConfiguration> queried = new Answer<>();
        Gamebase.Push.queryPush(activity, queried);
        queried.await();
        assertNull(String.valueOf(queried.error), queried.error);
        return queried.data;
    }

    @Test
    public void registerThenQueryTheAgreement() throws Exception {
        // By the assertions below, the constructor arguments are pushEnabled, adAgreement,
        // adAgreementNight and displayLanguageCode, in that order.
        PushConfiguration first = register(new PushConfiguration(true, true, false, "ko"));
        assertTrue(first.pushEnabled);
        assertTrue(first.adAgreement);
        assertFalse(first.adAgreementNight);
        assertEquals("ko", first.displayLanguageCode);

        // Exactly one token is stored under the push app key that GamebaseSession.start
        // configured, and it carries the logged-in guest's user ID.
        List<JSONObject> tokens = PushServers.tokens("push-app-key");
        assertEquals(1, tokens.size());
        assertEquals(Gamebase.getUserID(), tokens.get(0).getString("uid"));

        // Every boolean and the language are flipped in the second registration, so the checks
        // show queryPush reflects the newest values rather than the first.
        PushConfiguration second = register(new PushConfiguration(false, false, true, "en"));
        assertFalse(second.pushEnabled);
        assertFalse(second.adAgreement);
        assertTrue(second.adAgreementNight);
        assertEquals("en", second.displayLanguageCode);
    }

    @Test
    public void aPushReceivedInTheBackgroundIsPosted() throws Exception {
        // Only pushEnabled is set; the message delivered below carries just a message ID, title,
        // body and title color.
        register(new PushConfiguration(true, false, false, "en"));
        // The game's screen goes to the background before the push arrives.
        GamebaseSession.screen.pause().stop();

        deliver("gb-1");

        // The push library hands the message to the app's receiver, PushFCMListener.
        final NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message may be handled after deliver returns. idleUntil therefore idles the main
        // looper every 20 ms and fails after 15 s if notification 1 never appears.
        GamebaseSession.idleUntil(() -> shadowOf(manager).getNotification(1) != null);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Gamebase Notification", notification.getChannelId());
        // The title comes from the message's "title" data entry, and the content view uses the
        // game's push_remote_view_layout rather than a default template.
        assertEquals("Event", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(jp.nyangrila.game.R.layout.push_remote_view_layout, notification.contentView.getLayoutId());
    }

    @Test
    public void aPushReceivedInTheForegroundIsNotPosted() throws Exception {
        register(new PushConfiguration(true, false, false, "en"));
        // The activity is still resumed from start(), so the game counts as in the foreground when
        // the push arrives.
        deliver("gb-2");
        // The push library hands the message to PushFCMListener; once it has run, nothing was posted.
        GamebaseSession.idleUntil(() -> {
            for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
                if (sent.getComponent() != null && PushFCMListener.class.getName().equals(sent.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        // One more idle flushes any main-thread work queued by that broadcast before the absence
        // of notification 1 is asserted.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(1));
    }

    /**
     * Builds a Firebase data message from sender-1 and starts FirebaseMessageReceiver with it,
     * with no flags and start ID 1. Each test passes its own messageId so the pushes stay
     * distinct.
     */
    private static void deliver(String messageId) {
        Intent message = FirebaseMessagingService.messageIntent(new RemoteMessage.Builder("sender-1")
                .addData("messageId", messageId)
                .addData("title", "Event")
                .addData("body", "Come back")
                .addData("gamebase_push_title_color", "#FF0000")
                .build());
        Robolectric.buildService(FirebaseMessageReceiver.class, message).create().startCommand(0, 1);
    }
}
