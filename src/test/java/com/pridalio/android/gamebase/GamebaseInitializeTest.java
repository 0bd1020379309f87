package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubs.gamebase.GamebaseTestState.await;

import android.app.Activity;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubs.gamebase.GamebaseTestState;
import stubs.gamebase.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class GamebaseInitializeTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        GamebaseTestState.newStart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static GamebaseConfiguration configuration() {
        return new GamebaseConfiguration.Builder("game-app", "1.0.0")
                .setStoreCode("GG")
                .build();
    }

    private static final class Result {
        final AtomicReference<LaunchingInfo> info = new AtomicReference<>();
        final AtomicReference<GamebaseException> error = new AtomicReference<>();
        volatile boolean done;
    }

    private Result initialize(GamebaseConfiguration configuration) throws Exception {
        final Result result = new Result();
        Gamebase.initialize(activity, configuration, new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException exception) {
                result.info.set(data);
                result.error.set(exception);
                result.done = true;
            }
        });
        assertTrue("initialize answers", await(() -> result.done));
        return result;
    }

    @Test
    public void initializeBeforeActiveAppFailsWith32() throws Exception {
        Result result = initialize(configuration());

        assertEquals(32, result.error.get().getCode());
        assertFalse(Gamebase.isInitialized());
    }

    @Test
    public void initializeGetsTheLaunchingInformationFromTheGateway() throws Exception {
        GatewayStandIn.setAppKey("iap", "iap-key-1");
        GatewayStandIn.setCsUrl("https://cs.example/help");
        Gamebase.activeApp(RuntimeEnvironment.getApplication());

        Result result = initialize(configuration());

        assertNull(result.error.get());
        assertEquals(200, result.info.get().getStatus().getCode());
        assertEquals("iap-key-1", result.info.get().getAppKey("iap"));
        assertTrue(Gamebase.isInitialized());
        assertEquals(200, Gamebase.Launching.getLaunchingStatus());
        assertNotNull(Gamebase.Launching.getLaunchingInformations());
        assertFalse(Gamebase.isSandbox());
    }
}
