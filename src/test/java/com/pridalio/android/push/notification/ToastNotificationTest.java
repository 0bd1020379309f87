/*
 * Posts notifications through ToastNotification under Robolectric and inspects them through the
 * NotificationManager shadow. setUp starts a fresh process and registers click, action and reply
 * listeners that append to lists. Tests poll those lists with PushTestAccess.await because posting
 * and handling complete asynchronously. Plain messages check channel handling and style. A rich
 * message with a group, images and four buttons checks grouping, the tap path through
 * ToastNotificationService, and each button through NotificationActionReceiver. sentBy recovers
 * the intent behind a PendingIntent so a test can replay it as the system would.
 */
package com.pridalio.android.push.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.pridalio.android.push.PushTestAccess;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.action.NotificationActionReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ToastNotificationTest {
    /**
     * Base of the large-icon and media image sources in the rich message.
     */
    private static final String IMAGES = "https://image-push.cloud.example/image/";

    private Application app;
    private NotificationManager manager;
    private final List<PushAction> actions = new ArrayList<>();
    private final List<ToastPushMessage> clicks = new ArrayList<>();
    private final List<CharSequence> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = PushTestAccess.freshProcess();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The method references append each callback argument, so list sizes count how many
        // callbacks have run.
        ToastNotification.setOnActionListener(actions::add);
        ToastNotification.setOnClickListener(clicks::add);
        // Only the user input of each reply result is kept.
        ToastNotification.setReplyActionListener((context, result) -> replies.add(result.getUserInput()));
    }

    private ToastPushMessage richMessage() {
        Map<String, String> data = new HashMap<>();
        data.put("messageId", "n-1");
        data.put("clickAction", "https://example.com/click");
        // Button order matters: tests index the actions as 0 reply, 1 open app, 2 open URL and 3
        // dismiss. The group key makes posting produce a group summary beside the notification
        // itself.
        data.put("richMessage", "{"
                + "\"group\":{\"key\":\"g1\",\"description\":\"Group one\"},"
                + "\"largeIcon\":{\"source\":\"" + IMAGES + "300x300/ff0000.png\"},"
                + "\"media\":{\"mediaType\":\"IMAGE\",\"source\":\"" + IMAGES + "800x400/00ff00.png\"},"
                + "\"buttons\":["
                + "{\"buttonType\":\"REPLY\",\"name\":\"Reply\",\"hint\":\"Type\"},"
                + "{\"buttonType\":\"OPEN_APP\",\"name\":\"Play\"},"
                + "{\"buttonType\":\"OPEN_URL\",\"name\":\"Open\",\"link\":\"https://example.com/button\"},"
                + "{\"buttonType\":\"DISMISS\",\"name\":\"Close\"}]}");
        return new ToastPushMessage(app, "FCM", "Rich title", "Rich body", data);
    }

    private Notification postPlain(String channelId, String id) throws Exception {
        // The count is taken first, so the wait below works even while earlier notifications are
        // still posted.
        int before = shadowOf(manager).getAllNotifications().size();
        Map<String, String> data = new HashMap<>();
        data.put("messageId", id);
        ToastPushMessage message = new ToastPushMessage(app, "FCM", "Plain " + id, "Body", data);
        // A null channel id selects the notify overload that takes no channel id.
        if (channelId == null) {
            ToastNotification.notify(app, message);
        } else {
            ToastNotification.notify(app, channelId, message);
        }
        PushTestAccess.await("notification " + id, () -> shadowOf(manager).getAllNotifications().size() == before + 1);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // The title carries the id, which picks this message's notification out of all the
            // posted ones.
            if (("Plain " + id).equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
                // A message without rich content is expected to use the big text style.
                assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
                return n;
            }
        }
        // Reached only if the count grew but no notification has the expected title.
        throw new AssertionError("no notification " + id);
    }

    @Test
    public void channelsFollowTheDefaultOptionsAndTheUserChannel() throws Exception {
        String first = postPlain(null, "c-1").getChannelId();
        // Before any default options are set, the SDK channel gets high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(first).getImportance());

        ToastNotification.setDefaultOptions(app, new ToastNotificationOptions.Builder(app)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build());
        String second = postPlain(null, "c-2").getChannelId();
        // Changing the default options yields a new channel id, and the previous SDK channel is
        // removed rather than left behind.
        assertFalse(first.equals(second));
        assertNull("the old SDK channel is deleted", manager.getNotificationChannel(first));
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(second).getImportance());

        // The two-argument form builds the channel from the current default options, here
        // PRIORITY_LOW, which gives low importance.
        ToastNotification.setDefaultNotificationChannel(app, "game-news", "News");
        assertEquals("game-news", ToastNotification.getDefaultNotificationChannelId(app));
        assertEquals("News", manager.getNotificationChannel("game-news").getName().toString());
        assertEquals("made with the default options", NotificationManager.IMPORTANCE_LOW,
                manager.getNotificationChannel("game-news").getImportance());
        // Passing the channel id to notify posts into that channel.
        assertEquals("game-news", postPlain("game-news", "c-3").getChannelId());

        // Options passed with the channel override the defaults: PRIORITY_MIN becomes
        // IMPORTANCE_MIN.
        ToastNotification.setDefaultNotificationChannel(app, "game-events", "Events",
                new ToastNotificationOptions.Builder(app).setPriority(NotificationCompat.PRIORITY_MIN).build());
        assertEquals("game-events", ToastNotification.getDefaultNotificationChannelId(app));
        assertEquals(NotificationManager.IMPORTANCE_MIN, manager.getNotificationChannel("game-events").getImportance());

        // A NotificationChannel object is registered as given and becomes the default.
        ToastNotification.setDefaultNotificationChannel(app,
                new NotificationChannel("game-chat", "Chat", NotificationManager.IMPORTANCE_DEFAULT));
        assertEquals("game-chat", ToastNotification.getDefaultNotificationChannelId(app));
        assertEquals("Chat", manager.getNotificationChannel("game-chat").getName().toString());
    }

    @Test
    public void nonNumericBadgeIsReadAsZero() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("messageId", "b-1");
        // A badge that is not a number reads as zero and does not stop the notification from being
        // posted.
        data.put("badge", "three");
        ToastPushMessage message = new ToastPushMessage(app, "FCM", "Badge", "Body", data);
        assertEquals(0, message.getBadgeNumber());
        ToastNotification.notify(app, message);
        PushTestAccess.await("notification b-1", () -> shadowOf(manager).getAllNotifications().size() == 1);
    }

    private Notification post() throws Exception {
        ToastNotification.notify(app, richMessage());
        // The group key in the rich message yields two notifications: the group summary and the
        // message itself.
        PushTestAccess.await("group summary and notification",
                () -> shadowOf(manager).getAllNotifications().size() == 2);
        Notification child = null;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // The summary has FLAG_GROUP_SUMMARY set, and the child is the one without it.
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                child = n;
            }
        }
        assertNotNull(child);
        return child;
    }

    private static Intent sentBy(android.app.PendingIntent pendingIntent) {
        // Copies the intent saved in the PendingIntent shadow, so extras a test adds do not change
        // the saved one.
        return new Intent(shadowOf(pendingIntent).getSavedIntent());
    }

    @Test
    public void richMessageIsGroupedWithImagesAndButtons() throws Exception {
        Notification child = post();

        assertEquals("g1", child.getGroup());
        assertEquals("Rich title", child.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(manager.getNotificationChannel(child.getChannelId()));
        assertNotNull("large icon from the image host", child.getLargeIcon());
        assertEquals(Notification.BigPictureStyle.class.getName(), child.extras.getString(Notification.EXTRA_TEMPLATE));
        // Either extra is accepted as proof that a big picture was attached.
        assertTrue(child.extras.containsKey(Notification.EXTRA_PICTURE)
                || child.extras.containsKey(Notification.EXTRA_PICTURE_ICON));
        assertEquals(4, child.actions.length);
        assertEquals("Reply", child.actions[0].title.toString());
        // The reply button carries one RemoteInput, whose label is the hint from the JSON.
        assertEquals(1, child.actions[0].getRemoteInputs().length);
        assertEquals("Type", child.actions[0].getRemoteInputs()[0].getLabel().toString());
    }

    @Test
    public void tapGoesThroughTheNotificationService() throws Exception {
        Notification child = post();
        Intent tap = sentBy(child.contentIntent);
        // The content intent targets ToastNotificationService rather than opening the link itself.
        assertEquals(ToastNotificationService.class.getName(), tap.getComponent().getClassName());

        ToastNotificationService service = Robolectric.buildService(ToastNotificationService.class).create().get();
        // onHandleIntent is called directly on a created service, running the tap handling that
        // the PendingIntent would trigger.
        service.onHandleIntent(tap);

        PushTestAccess.await("click listener", () -> clicks.size() == 1);
        assertEquals("n-1", clicks.get(0).getMessageId());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The clickAction from the message data becomes the data of an ACTION_VIEW activity start.
        assertEquals("https://example.com/click", opened.getDataString());
    }

    @Test
    public void buttonsReplyOpenAndDismiss() throws Exception {
        // A launcher activity is registered so getLaunchIntentForPackage resolves, which the
        // open-app button and the assertion below both need.
        ComponentName launcher = new ComponentName(app, Activity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        Notification child = post();
        NotificationActionReceiver receiver = new NotificationActionReceiver();

        Intent reply = sentBy(child.actions[0].actionIntent);
        Bundle typed = new Bundle();
        RemoteInput input = child.actions[0].getRemoteInputs()[0];
        // The typed text goes under the RemoteInput's result key, and addResultsToIntent attaches
        // it as the system does when the user replies.
        typed.putCharSequence(input.getResultKey(), "hello");
        RemoteInput.addResultsToIntent(child.actions[0].getRemoteInputs(), reply, typed);
        receiver.onReceive(app, reply);
        PushTestAccess.await("reply action", () -> actions.size() == 1);
        assertEquals(PushAction.ActionType.REPLY, actions.get(0).getActionType());
        assertEquals("hello", actions.get(0).getUserText().toString());
        // A reply reaches both the action listener and the older reply listener.
        PushTestAccess.await("deprecated reply listener", () -> replies.size() == 1);
        assertEquals("hello", replies.get(0).toString());
        // After the reply, exactly one notification is still posted.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        receiver.onReceive(app, sentBy(child.actions[1].actionIntent));
        PushTestAccess.await("open app action", () -> actions.size() == 2);
        assertEquals(PushAction.ActionType.OPEN_APP, actions.get(1).getActionType());
        // The open-app button starts the package's launch activity.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());

        receiver.onReceive(app, sentBy(child.actions[2].actionIntent));
        PushTestAccess.await("open url action", () -> actions.size() == 3);
        assertEquals(PushAction.ActionType.OPEN_URL, actions.get(2).getActionType());
        // The open-URL button starts an activity with the link from the button JSON.
        assertEquals("https://example.com/button", shadowOf(app).getNextStartedActivity().getDataString());

        receiver.onReceive(app, sentBy(child.actions[3].actionIntent));
        PushTestAccess.await("dismiss action", () -> actions.size() == 4);
        assertEquals(PushAction.ActionType.DISMISS, actions.get(3).getActionType());
        assertEquals("n-1", actions.get(3).getMessage().getMessageId());
        // The dismiss button removes the child notification and still reports the message id to
        // the action listener.
        assertFalse(shadowOf(manager).getAllNotifications().contains(child));
    }
}
