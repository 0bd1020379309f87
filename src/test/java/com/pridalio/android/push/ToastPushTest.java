/*
 * Drives ToastPush through its public calls against PushServers and checks both the server's
 * records and the PushResult codes the callbacks get. Each helper clears result, makes a call and
 * polls with PushTestAccess.await until the callback has filled result; value holds whatever else
 * the callback passed. Each test uses a random app key, so server records left by other tests
 * never match. The failure test works through its cases in sequence, each one set up by the state
 * the case before left.
 */
package com.pridalio.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.foundation.LogCollectorServer;
import stubs.push.PushServers;

@RunWith(RobolectricTestRunner.class)
public class ToastPushTest {
    private Application app;
    /**
     * Written by callbacks and read by the polling test thread, hence atomic references; result is
     * cleared before each call so await waits for the new answer rather than an old one.
     */
    private final AtomicReference<PushResult> result = new AtomicReference<>();
    /**
     * Not cleared between calls; a callback may set it to null, as the second unregister does.
     */
    private final AtomicReference<Object> value = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // Clears the push singletons and returns the application with activity tracking started.
        app = PushTestAccess.freshProcess();
    }

    @After
    public void tearDown() {
        // Makes Firebase available again even when the failure test stops before its own reset, so
        // later tests can get a token.
        FirebaseInstanceId.getInstance().setUnavailable(false);
    }

    /**
     * Real zone, KR country and ko language; the token record and the queried TokenInfo are
     * checked against these.
     */
    private static ToastPushConfiguration configuration(Application app, String appKey) {
        return ToastPushConfiguration.newBuilder(app, appKey)
                .setServiceZone(ServiceZone.REAL)
                .setCountry("KR")
                .setLanguage("ko")
                .build();
    }

    private void register(ToastPushAgreement agreement) throws Exception {
        result.set(null);
        ToastPush.registerToken(app, agreement, (r, token) -> {
            value.set(token);
            result.set(r);
        });
        PushTestAccess.await("registerToken", () -> result.get() != null);
    }

    private TokenInfo query() throws Exception {
        result.set(null);
        ToastPush.queryTokenInfo(app, (r, info) -> {
            value.set(info);
            result.set(r);
        });
        PushTestAccess.await("queryTokenInfo", () -> result.get() != null);
        return (TokenInfo) value.get();
    }

    private void unregister() throws Exception {
        result.set(null);
        ToastPush.unregisterToken(app, (r, unregistered) -> {
            value.set(unregistered);
            result.set(r);
        });
        PushTestAccess.await("unregisterToken", () -> result.get() != null);
    }

    @Test
    public void tokenIsRegisteredQueriedUpdatedAndUnregistered() throws Exception {
        String appKey = "app-" + UUID.randomUUID();
        // Set before register, so the token record carries uid user-1.
        ToastSdk.setUserId("user-1");
        ToastPush.initialize("FCM", configuration(app, appKey));

        register(ToastPushAgreement.newBuilder(true).setAllowAdvertisements(true).build());
        assertTrue(result.get().toString(), result.get().isSuccess());
        // The expected token is the one the Firebase instance hands out, and the callback must
        // pass the same string.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, value.get());
        List<JSONObject> registered = PushServers.tokens(appKey);
        assertEquals(1, registered.size());
        assertEquals("user-1", registered.get(0).getString("uid"));
        assertEquals("KR", registered.get(0).getString("country"));

        TokenInfo info = query();
        assertTrue(result.get().toString(), result.get().isSuccess());
        assertEquals(token, info.getToken());
        assertEquals("user-1", info.getUserId());
        assertEquals("ko", info.getLanguage());
        assertTrue(info.getAgreement().allowNotifications());
        assertTrue(info.getAgreement().allowAdvertisements());
        // Night advertisements were never set on the agreement builder, so they come back false.
        assertFalse(info.getAgreement().allowNightAdvertisements());
        assertNotNull(info.getActivatedDateTime());

        result.set(null);
        // Changes only the language; the returned info must keep the user id from registration.
        ToastPush.updateTokenInfo(app, UpdateTokenInfoParams.newBuilder().setLanguage("en").build(), (r, updated) -> {
            value.set(updated);
            result.set(r);
        });
        PushTestAccess.await("updateTokenInfo", () -> result.get() != null);
        assertTrue(result.get().toString(), result.get().isSuccess());
        assertEquals("en", ((TokenInfo) value.get()).getLanguage());
        assertEquals("user-1", ((TokenInfo) value.get()).getUserId());

        unregister();
        assertTrue(result.get().isSuccess());
        assertEquals(token, value.get());
        // Unregister removes the server's record for this key and passes back the token it
        // removed.
        assertTrue(PushServers.tokens(appKey).isEmpty());
        // Once more: nothing is stored to unregister, which counts as done.
        unregister();
        assertTrue(result.get().isSuccess());
        assertNull(value.get());

        // With no token left, query gives null and code 105.
        assertNull(query());
        assertEquals(105, result.get().getCode());
    }

    @Test
    public void failuresCarryTheirCodes() throws Exception {
        String appKey = "app-" + UUID.randomUUID();
        ToastPushAgreement agreement = ToastPushAgreement.newBuilder(true).build();

        // Before initialize, the result is the code 100 that freshProcess stores under the message
        // "not initialized".
        assertNull(query());
        assertEquals(100, result.get().getCode());

        // With TENCENT as the push type, register fails with code 103.
        ToastPush.initialize("TENCENT", configuration(app, appKey));
        register(agreement);
        assertEquals(103, result.get().getCode());

        ToastPush.initialize("FCM", configuration(app, appKey));
        // FCM with no user id set gives code 102.
        ToastSdk.setUserId(null);
        register(agreement);
        assertEquals(102, result.get().getCode());

        ToastSdk.setUserId("user-2");
        // With Firebase unable to give a token, register fails with 101 and passes no token.
        FirebaseInstanceId.getInstance().setUnavailable(true);
        register(agreement);
        assertEquals(101, result.get().getCode());
        assertNull(value.get());
        FirebaseInstanceId.getInstance().setUnavailable(false);

        // Register succeeds once the user id and Firebase are both in place, which leaves a token
        // stored on the device.
        register(agreement);
        assertTrue(result.get().isSuccess());
        // Another app key: the token stored on the device is unknown to the server there.
        ToastPush.initialize("FCM", configuration(app, "app-" + UUID.randomUUID()));
        assertNull(query());
        assertEquals(104, result.get().getCode());
        // The failure is in the SDK's audit log, under the push tag.
        PushTestAccess.await("audit log", () -> {
            // Scans the internal SDK project's logs; the first push log whose body starts with the
            // query failure text decides, and await keeps polling until its action is QUERY.
            for (JSONObject log : LogCollectorServer.logs("toast-sdk-internal")) {
                if ("toast-push".equals(log.optString("logType"))
                        && log.optString("body").startsWith("Failed to query to push server")) {
                    return "QUERY".equals(log.optString("action"));
                }
            }
            return false;
        });
    }
}
