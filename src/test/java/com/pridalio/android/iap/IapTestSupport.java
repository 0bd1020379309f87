package com.pridalio.android.iap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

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
