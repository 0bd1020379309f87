package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.gamebase.GamebaseTestState.await;
import static stubs.gamebase.GamebaseTestState.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatAlertActivity;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutAlertActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.gamebase.GamebaseTestState;
import stubs.gamebase.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class GamebaseSessionTest {
    private Activity activity;
    /**
     * CopyOnWriteArrayList lets observer callbacks from SDK threads add messages while find
     * iterates.
     */
    private final List<ObserverMessage> observed = new CopyOnWriteArrayList<>();
    private final Observer observer = new Observer() {
        @Override
        public void onUpdate(ObserverMessage message) {
            observed.add(message);
        }
    };

    @Before
    public void setUp() throws Exception {
        GamebaseTestState.newStart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gamebase.addObserver(observer);
    }

    @After
    public void tearDown() {
        Gamebase.removeAllObserver();
        Gamebase.removeAllServerPushEvent();
    }

    /**
     * Logs in as a guest, waits for the callback, fails on any error and returns the token's user
     * ID. The one-element arrays carry the results out of the anonymous callback.
     */
    private String guestLogin() throws Exception {
        final AuthToken[] token = new AuthToken[1];
        final GamebaseException[] error = new GamebaseException[1];
        final boolean[] done = new boolean[1];
        Gamebase.login(activity, "guest", new GamebaseDataCallback<AuthToken>() {
            @Override
            public void onCallback(AuthToken data, GamebaseException exception) {
                token[0] = data;
                error[0] = exception;
                done[0] = true;
            }
        });
        assertTrue("login answers", await(() -> done[0]));
        assertNull(error[0]);
        return token[0].getUserId();
    }

    /**
     * await only reports that the condition became true, so the message is looked up again to
     * return it.
     */
    private ObserverMessage awaitObserved(final String type) throws Exception {
        assertTrue("observer told of " + type, await(() -> find(type) != null));
        return find(type);
    }

    /**
     * Returns the first message of that type, or null if none has arrived yet.
     */
    private ObserverMessage find(String type) {
        for (ObserverMessage message : observed) {
            if (type.equals(message.type)) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void heartbeatIsSentWhileLoggedIn() throws Exception {
        GamebaseTestState.initialize(activity, configuration(false));

        final String userId = guestLogin();

        assertTrue(await(() -> GatewayStandIn.heartbeats(userId) == 1));
        assertNull("no heartbeat observer event for a valid member", find("heartbeat"));
    }

    @Test
    public void bannedMemberHeartbeatTellsObserversAndShowsTheBanAlert() throws Exception {
        GamebaseTestState.initialize(activity, configuration(true));
        String userId = guestLogin();
        Gamebase.logout(activity, null);
        GatewayStandIn.setMemberBanned(userId);
        GamebaseTestState.initialize(activity, configuration(true));

        guestLogin();

        // The alert is started on the application. peekNextStartedActivity is polled without
        // consuming it, and then getNextStartedActivity takes it.
        assertTrue("ban alert", await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null));
        Intent alert = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(HeartbeatAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Account suspended", alert.getStringExtra("alertTitle"));
        assertNull("observers hear of it once the alert closes", find("heartbeat"));
        // Pressing the alert's button is what releases the observer message. Its data carries code
        // 7 here, against 6 for the invalid member below.
        closeAlert(HeartbeatAlertActivity.class, alert);
        assertEquals(7, awaitObserved("heartbeat").data.get("code"));
    }

    @Test
    public void invalidMemberHeartbeatTellsObservers() throws Exception {
        GamebaseTestState.initialize(activity, configuration(false));
        String userId = guestLogin();
        Gamebase.logout(activity, null);
        GatewayStandIn.setMemberInvalid(userId);
        GamebaseTestState.initialize(activity, configuration(false));

        guestLogin();

        assertEquals(6, awaitObserved("heartbeat").data.get("code"));
    }

    @Test
    public void kickoutEndsTheSessionShowsItsTextsAndReachesTheGame() throws Exception {
        GamebaseTestState.initialize(activity, configuration(true));
        guestLogin();
        final List<ServerPushEventMessage> pushes = new CopyOnWriteArrayList<>();
        // The handler asserts that server push events reach it on the main thread.
        Gamebase.addServerPushEvent(new ServerPushEvent() {
            @Override
            public void onReceive(ServerPushEventMessage message) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                pushes.add(message);
            }
        });

        assertTrue(GatewayStandIn.kickout("appKickout",
                Collections.singletonMap("en", textsOf("Signed out", "You signed in on another device.")),
                "en", "{\"reason\":\"duplicate\"}") > 0);

        // After the kickout the user ID turns null, the web socket disconnects, and
        // KickoutAlertActivity starts with the title and message from the en texts.
        assertTrue(await(() -> Gamebase.getUserID() == null));
        assertTrue("disconnected", await(() -> !GamebaseWebSocketManager.getInstance().isConnected()));
        assertTrue("kickout alert", await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null));
        Intent alert = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(KickoutAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Signed out", alert.getStringExtra("alertTitle"));
        assertEquals("You signed in on another device.", alert.getStringExtra("alertMessage"));
        assertTrue("the game hears of it once the alert closes", pushes.isEmpty());

        // Only after the button press does the game's handler run, and it gets exactly one message
        // with the type and data as sent.
        closeAlert(KickoutAlertActivity.class, alert);
        assertTrue(await(() -> pushes.size() == 1));
        assertEquals("appKickout", pushes.get(0).type);
        assertEquals("{\"reason\":\"duplicate\"}", pushes.get(0).data);
    }

    @Test
    public void kickoutWithNoUserLoggedInStillReachesTheGame() throws Exception {
        GamebaseTestState.initialize(activity, configuration(true));
        final List<ServerPushEventMessage> pushes = new CopyOnWriteArrayList<>();
        Gamebase.addServerPushEvent(new ServerPushEvent() {
            @Override
            public void onReceive(ServerPushEventMessage message) {
                pushes.add(message);
            }
        });

        // No texts are passed and no one is logged in, yet the push still reaches the handler;
        // only the first message is checked.
        assertTrue(GatewayStandIn.kickout("appKickout", (String) null, "en", "{\"reason\":\"idle\"}") > 0);

        // sockets that earlier tests' starts left open hear it too, so it may come more than once
        assertTrue("the game hears of it", await(() -> !pushes.isEmpty()));
        assertEquals("appKickout", pushes.get(0).type);
    }

    @Test
    public void networkChangesReachObservers() throws Exception {
        GamebaseTestState.initialize(activity, configuration(false));

        // CONNECTIVITY_ACTION sent on the application reaches the SDK. The observer message's code
        // equals the current network type, and a message text is present.
        activity.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

        ObserverMessage network = awaitObserved("network");
        assertEquals(Gamebase.Network.getType(), network.data.get("code"));
        assertNotNull(network.data.get("message"));
        assertTrue(Gamebase.Network.isConnected());
    }

    @Test
    public void launchingStatusPollTellsObserversOfAChange() throws Exception {
        GamebaseTestState.initialize(activity, configuration(false));
        // A second LaunchingManager is built on GamebaseCore's scheduler with
        // GamebaseLaunchingManager as config and listeners, using the values 100 and 30000. The
        // test starts and stops it itself.
        com.pridalio.android.gamebase.launching.LaunchingManager poller =
                new com.pridalio.android.gamebase.launching.LaunchingManager(GamebaseCore.getInstance().getScheduler(),
                        100L, 30000L, GamebaseLaunchingManager.getInstance(), GamebaseLaunchingManager.getInstance());
        poller.setConfig(GamebaseLaunchingManager.getInstance());
        poller.start(null);
        // It must have fetched launching info once before the status changes, so the new status is
        // seen as a change.
        assertTrue(await(() -> poller.getLaunchingInfo() != null));

        GatewayStandIn.setLaunchingStatus(303, "Under maintenance.");

        ObserverMessage launching = awaitObserved("launching");
        poller.stop();
        assertEquals(303, launching.data.get("code"));
        assertEquals("Under maintenance.", launching.data.get("message"));
        // The poller's own stored launching info also moves to 303.
        assertTrue(await(() -> poller.getLaunchingInfo().getStatus().getCode() == 303));
    }

    /** Presses the alert's button; the system then destroys the finished activity. */
    private static void closeAlert(Class<? extends Activity> type, Intent intent) {
        // setup() shows the alert's dialog, which getLatestAlertDialog then returns. The idle lets
        // the click's work run before the finish check, and the controller is then driven to
        // destroy.
        org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(type, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    private static java.util.Map<String, String> textsOf(String title, String message) {
        java.util.Map<String, String> texts = new java.util.HashMap<>();
        texts.put("title", title);
        texts.put("message", message);
        return texts;
    }
}
