/*
 * Covers ToastSdk's basic wiring under Robolectric: initialization, foreground tracking, the local
 * broadcast sent when the user id changes, how debug mode gates ToastLog and request tracing, and
 * ServiceZone name parsing. Each test starts from SdkTestState.newStart, which clears earlier
 * initialization and debug mode.
 */
package com.pridalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.foundation.SdkTestState.await;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.logger.ToastLogger;
import com.pridalio.android.logger.ToastLoggerConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubs.foundation.SdkTestState;

@RunWith(RobolectricTestRunner.class)
public class ToastSdkTest {

    @Before
    public void setUp() throws Exception {
        SdkTestState.newStart();
    }

    @Test
    public void initializeTracksForegroundAndUserIdIsBroadcastLocally() {
        Context context = RuntimeEnvironment.getApplication();
        ToastSdk.initialize(context);
        assertTrue(ToastSdk.isInitialized());
        assertEquals(context, ToastSdk.getApplicationContext());

        // ActivityLifecycleTracker follows the activity lifecycle: a started activity counts as
        // foreground, and stopping it turns that off.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
        assertTrue(ActivityLifecycleTracker.isForeground());
        activity.stop();
        assertFalse(ActivityLifecycleTracker.isForeground());

        final List<String> received = new ArrayList<>();
        // The receiver reads the current user id when the broadcast is delivered; it does not take
        // the id from the intent.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(ToastSdk.getUserId());
            }
        }, new IntentFilter("com.pridalio.core.USER_ID_CHANGED"));

        // Setting the same id twice yields one broadcast, since the second call changes nothing.
        ToastSdk.setUserId("user-1");
        ToastSdk.setUserId("user-1");
        // Delivery is posted to the main looper, so nothing arrives until that looper is idled.
        assertTrue("delivered after the call returns", received.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals("user-1", received.get(0));

        // Clearing to null is a change from user-1, so a second broadcast follows.
        ToastSdk.setUserId(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
    }

    @Test
    public void debugModeShowsTheSdkAndLoggerRequestOutput() throws Exception {
        // Logged before debug mode is on, so it must not reach ShadowLog; only "shown" may appear
        // under this tag.
        ToastLog.d("ToastSdkTest", "hidden");
        ToastSdk.setDebugMode(true);
        ToastLog.d("ToastSdkTest", "shown");
        ToastSdk.initialize(RuntimeEnvironment.getApplication());
        ToastLogger.initialize(ToastLoggerConfiguration.newBuilder("debug-key").build());
        ToastLogger.info("traced");
        // Debug mode also makes LoggingClient and SettingsApi trace their requests; both are
        // polled with await because the requests run in the background.
        assertTrue(await(() -> logged("LoggingClient", "Logging request") && logged("SettingsApi", "Settings request")));
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ToastSdkTest")) {
            messages.add(item.msg);
        }
        assertEquals(java.util.Collections.singletonList("shown"), messages);
    }

    /**
     * Returns true once any log under tag starts with prefix, which lets await poll it.
     */
    private static boolean logged(String tag, String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void serviceZoneByExactName() {
        // Matching is exact and case-sensitive: lowercase "alpha" falls back to the given default
        // REAL, and null also returns the default.
        assertEquals(ServiceZone.ALPHA, ServiceZone.toServiceZone("ALPHA", ServiceZone.REAL));
        assertEquals(ServiceZone.REAL, ServiceZone.toServiceZone("alpha", ServiceZone.REAL));
        assertEquals(ServiceZone.BETA, ServiceZone.toServiceZone(null, ServiceZone.BETA));
    }
}
