/*
 * Drives ToastSdk initialization against the CoreServers test servers and checks what the
 * app-detail report contains under each optional-policy setting. Each test resets SdkTestState,
 * turns the optional policy on or off for its own app key, sets a user id and initializes. It then
 * waits until CoreServers has recorded app details. With the policy on, nothing is sent until
 * setOptionalPolicies is called, and then only the agreed fields appear. With it off, every field
 * is sent after initialize alone.
 */
package com.pridalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubs.foundation.SdkTestState.await;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.foundation.CoreServers;
import stubs.foundation.LogCollectorServer;
import stubs.foundation.SdkTestState;

@RunWith(RobolectricTestRunner.class)
public class CoreProcessorTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Resets shared SDK state so one test's initialization and server records don't leak into
        // the next.
        SdkTestState.newStart();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void appDetailsWaitForPoliciesAndKeepOnlyTheAgreedFields() throws Exception {
        CoreServers.setOptionalPolicyEnabled("game-1", true);
        ToastSdk.setUserId("player-9");
        ToastSdk.initialize(context, "game-1", ServiceZone.REAL);
        // This fixed wait gives the SDK time to send anything it would send unprompted, so the
        // empty check below means something.
        Thread.sleep(500);
        assertTrue("nothing before the policies are set", CoreServers.appDetails("game-1").isEmpty());

        ToastSdk.setOptionalPolicies(Collections.singletonList("appDetail"));
        assertTrue(await(() -> CoreServers.appDetails("game-1").size() == 1));
        JSONObject details = CoreServers.appDetails("game-1").get(0);
        assertEquals(context.getPackageName(), details.getJSONObject("appDetail").getString("packageName"));
        // userId and sdkVersion are not in the agreed list, so they are dropped even though a user
        // id was set.
        assertFalse(details.has("userId"));
        assertFalse(details.has("sdkVersion"));
        // Sending the app details also writes an SDK_USAGE entry with body nbi to the internal log
        // collector.
        assertTrue(await(() -> usageLogged("nbi")));

        // Agreeing to the same policies again within the period must not produce a second report;
        // the 500 ms wait lets a wrongly sent one arrive before the count is taken.
        ToastSdk.setOptionalPolicies(Collections.singletonList("appDetail"));
        Thread.sleep(500);
        assertEquals("once per period", 1, CoreServers.appDetails("game-1").size());
    }

    @Test
    public void nullPoliciesSendNoOptionalField() throws Exception {
        CoreServers.setOptionalPolicyEnabled("game-3", true);
        ToastSdk.setUserId("player-4");
        ToastSdk.initialize(context, "game-3", ServiceZone.REAL);
        // The one core worker runs this after activate() has had its launching answer.
        AtomicBoolean activated = new AtomicBoolean();
        CoreManager.getInstance().execute(() -> activated.set(true));
        assertTrue(await(activated::get));

        // A null list agrees to no optional field, yet a report is still sent, carrying neither
        // userId nor appDetail.
        ToastSdk.setOptionalPolicies(null);
        assertTrue(await(() -> CoreServers.appDetails("game-3").size() == 1));
        JSONObject details = CoreServers.appDetails("game-3").get(0);
        assertFalse("null policies keep no optional field", details.has("userId"));
        assertFalse(details.has("appDetail"));
    }

    @Test
    public void allFieldsAreSentWhenTheOptionalPolicyIsOff() throws Exception {
        // With the optional policy off, no setOptionalPolicies call is needed; the full report
        // follows initialize in the ALPHA zone.
        CoreServers.setOptionalPolicyEnabled("game-2", false);
        ToastSdk.setUserId("player-3");
        ToastSdk.initialize(context, "game-2", ServiceZone.ALPHA);
        assertTrue(await(() -> CoreServers.appDetails("game-2").size() == 1));
        JSONObject details = CoreServers.appDetails("game-2").get(0);
        assertEquals("player-3", details.getString("userId"));
        assertEquals(ToastSdk.getSdkVersion(), details.getString("sdkVersion"));
        assertTrue(details.has("appDetail"));
    }

    /**
     * Scans the internal log collector for an SDK_USAGE entry whose body equals tag exactly;
     * optString turns missing keys into empty strings, which never match.
     */
    private static boolean usageLogged(String tag) {
        for (JSONObject log : LogCollectorServer.logs("toast-sdk-internal")) {
            if ("SDK_USAGE".equals(log.optString("logType")) && tag.equals(log.optString("body"))) {
                return true;
            }
        }
        return false;
    }
}
