package com.pridalio.android.iap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.ttba.AuditLogger;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import stubs.foundation.LogCollectorServer;

/** What the Google and ONE store service tests share. */
public final class IapTestSupport {
    private IapTestSupport() {
    }

    /** Runs the main looper until the condition holds, while the service's workers run. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    public static IapResult setup(IapService service) throws Exception {
        final List<IapResult> results = new CopyOnWriteArrayList<>();
        service.startSetup(results::add);
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    /**
     * Disposes the service, then waits until its worker has stopped and the audit logs it wrote
     * have reached the log collector, so that nothing of one test lands in the next one's logs.
     */
    public static void dispose(IapService service) throws Exception {
        Field field = service.getClass().getDeclaredField("executor");
        field.setAccessible(true);
        ExecutorService executor = (ExecutorService) field.get(service);
        service.dispose();
        if (executor != null && !executor.awaitTermination(15, TimeUnit.SECONDS)) {
            throw new AssertionError("the service's worker did not stop");
        }
        // The SDK's audit logger sends in order, so once this entry is in, all before it are.
        final String last = "end of test " + UUID.randomUUID();
        AuditLogger.createLogger(RuntimeEnvironment.getApplication()).log("toast-iap", LogLevel.INFO, last,
                Collections.<String, Object>singletonMap("action", "TEST_END"));
        await(() -> {
            for (JSONObject log : LogCollectorServer.logs("toast-sdk-internal")) {
                if (last.equals(log.optString("body"))) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Whether the IAP audit log of the app key holds the action, as the log collector got it. */
    public static boolean audited(String appKey, String action) {
        for (JSONObject log : LogCollectorServer.logs("toast-sdk-internal")) {
            if ("toast-iap".equals(log.optString("logType")) && action.equals(log.optString("action"))
                    && appKey.equals(log.optString("appKey"))) {
                return true;
            }
        }
        return false;
    }
}
