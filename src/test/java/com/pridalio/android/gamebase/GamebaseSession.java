package com.pridalio.android.gamebase;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.iap.google.billing.api.BillingApiClient;
import com.pridalio.android.push.PushTestAccess;
import com.pridalio.android.toastgb.iap.ToastGbIap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.gamebase.GamebaseTestState;
import stubs.gamebase.GatewayStandIn;
import stubs.iap.MobillServer;

/** Test support: a game that has initialized Gamebase against the stand-ins and logged in as a guest. */
final class GamebaseSession {
    static final String IAP_APP_KEY = "iap-app-key";

    private GamebaseSession() {
    }

    /** The game's activity; a test may send it to the background. */
    static ActivityController<Activity> screen;

    /** A new start of the app: no SDK state, and Gamebase.activeApp as the app's first call. */
    static Application activate() throws Exception {
        GamebaseTestState.newStart();
        PushTestAccess.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        Gamebase.activeApp(app);
        return app;
    }

    static Activity start() throws Exception {
        activate();
        GatewayStandIn.setAppKey("iap", IAP_APP_KEY);
        GatewayStandIn.setAppKey("push", "push-app-key");
        GatewayStandIn.setStoreApp("GG", "gg-iap-app");
        GatewayStandIn.setStoreApp("ONESTORE", "onestore-iap-app");
        MobillServer.reset();
        MobillServer.registerApp(IAP_APP_KEY, "jp.nyangrila.game");
        MobillServer.addProduct(IAP_APP_KEY, "gem_gg", "GG gems", "CONSUMABLE", true);
        BillingApiClient.reset();
        BillingApiClient.addProduct("inapp", "gem_gg", "GG gems", 1990000L, "USD");

        screen = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = screen.get();

        final AtomicReference<Object[]> launched = new AtomicReference<>();
        Gamebase.initialize(activity, GamebaseConfiguration.newBuilder("nyangrila-app", "1.0", "GG").build(),
                new GamebaseDataCallback<LaunchingInfo>() {
                    @Override
                    public void onCallback(LaunchingInfo data, GamebaseException e) {
                        launched.set(new Object[]{data, e});
                    }
                });
        idleUntil(() -> launched.get() != null);
        assertNull(String.valueOf(launched.get()[1]), launched.get()[1]);

        final AtomicReference<Object[]> loggedIn = new AtomicReference<>();
        Gamebase.login(activity, "guest", new GamebaseDataCallback<AuthToken>() {
            @Override
            public void onCallback(AuthToken data, GamebaseException e) {
                loggedIn.set(new Object[]{data, e});
            }
        });
        idleUntil(() -> loggedIn.get() != null);
        assertNull(String.valueOf(loggedIn.get()[1]), loggedIn.get()[1]);
        // The login hands the IAP set-up to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Forgets ToastGbIap's modules, which outlive a test in the process: a later test's first
     * initialize would otherwise dispose this test's billing services on its UI thread.
     */
    static void finish() throws Exception {
        Field container = ToastGbIap.class.getDeclaredField("sContainer");
        container.setAccessible(true);
        container.set(null, null);
    }

    /** Idles the main looper until the condition holds (the SDK works on its own threads too). */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
