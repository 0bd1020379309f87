/*
 * Test support, not part of the product: starts Gamebase the way the app does (activeApp, then
 * initialize against the gateway stand-in) from a fresh process state (GamebaseTestState) with the
 * auth stand-ins reset.
 */
package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.base.PreferencesUtil;

import com.linecorp.linesdk.LineStandInSession;

import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.gamebase.GamebaseTestState;
import stubs.gamebase.GatewayStandIn;
import stubs.gbauth.GatewayAuthApis;
import stubs.gamebase.GamebaseTestState.Answer;

final class AuthTestSupport {
    static final String APP_ID = "nyangrila-test";
    static final String LINE_CHANNEL = "1650000000";
    static final String TWITTER_KEY = "twitter-consumer-key";

    private AuthTestSupport() {
    }

    /** A new start of the app: nothing stored, a signed-out LINE account, a gateway that knows LINE and Twitter. */
    static Activity newStart(boolean banPopup) throws Exception {
        GamebaseTestState.newStart();
        GatewayAuthApis.reset();
        LineStandInSession.signOut(LINE_CHANNEL);
        GatewayStandIn.setIdP("line", LINE_CHANNEL, null);
        GatewayStandIn.setIdP("twitter", TWITTER_KEY, "twitter-consumer-secret");
        Field preferences = PreferencesUtil.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        Gamebase.activeApp(activity);
        initialize(activity, banPopup);
        return activity;
    }

    /** Initialize again, as the app does after a restart: the session comes back from storage. */
    static void initialize(Activity activity, boolean banPopup) throws Exception {
        GamebaseConfiguration configuration = new GamebaseConfiguration.Builder(APP_ID, "1.0.0")
                .enablePopup(banPopup)
                .enableBanPopup(banPopup)
                .enableLaunchingStatusPopup(false)
                .build();
        Answer<Object> init = new Answer<>();
        Gamebase.initialize(activity, configuration, (data, error) -> init.onCallback(data, error));
        init.ok();
    }

    static boolean await(Callable<Boolean> condition) throws Exception {
        return GamebaseTestState.await(condition);
    }

    /** The next activity the SDK started for a result, waiting for it. */
    static ShadowActivity.IntentForResult startedForResult(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue("no activity started", await(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null));
        return started[0];
    }

    /** Runs the started activity to its end and hands its result back as the app does. */
    static void finishAndReturn(ShadowActivity.IntentForResult started, Class<? extends Activity> type) {
        Activity screen = org.robolectric.Robolectric.buildActivity(type, started.intent).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        Intent data = shadow.getResultIntent();
        Gamebase.onActivityResult(started.requestCode, shadow.getResultCode(), data);
    }

}
