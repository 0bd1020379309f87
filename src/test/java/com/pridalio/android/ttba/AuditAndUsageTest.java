/*
 * Checks that an audit log and SDK usage reports all reach the log collector under one key. The
 * test writes one audit entry, one usage entry whose tag must then be held back for the day, and
 * one direct send. It then waits for exactly three collected entries and reads the first two by
 * index, so the order of these calls fixes which entry is where.
 */
package com.pridalio.android.ttba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubs.foundation.SdkTestState.await;

import android.content.Context;

import com.pridalio.android.logger.LogLevel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubs.foundation.LogCollectorServer;
import stubs.foundation.SdkTestState;

@RunWith(RobolectricTestRunner.class)
public class AuditAndUsageTest {

    /**
     * Key under which LogCollectorServer.logs groups the entries; all three entries written here
     * are expected under it.
     */
    private static final String KEY = "toast-sdk-internal";

    @Before
    public void setUp() throws Exception {
        // Each test starts from SdkTestState.newStart(), which the exact count of three below
        // relies on.
        SdkTestState.newStart();
    }

    @Test
    public void auditLogsAndDailyUsageReachTheCollector() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AuditLogger.createLogger(context).log("toast-push", LogLevel.ERROR, "register failed",
                Collections.<String, Object>singletonMap("action", "register"));
        assertTrue(SdkUsageLogger.logUsage(context, "iap-google"));
        // logUsage just returned true for this tag, so shouldLog for the same tag must now say no.
        assertFalse("once a day per tag", SdkUsageLogger.shouldLog(context, "iap-google"));
        // A different tag sent directly; this is the third expected entry.
        assertTrue(SdkUsageLogger.send(context, "l&c"));

        // await polls until the count is exactly three, not at least three.
        assertTrue(await(() -> LogCollectorServer.logs(KEY).size() == 3));
        // Index 0 is the audit entry because it was logged first; the "action" map entry shows up
        // as a top-level field of it.
        JSONObject audit = LogCollectorServer.logs(KEY).get(0);
        assertEquals("toast-push", audit.getString("logType"));
        assertEquals("ERROR", audit.getString("logLevel"));
        assertEquals("register", audit.getString("action"));
        // Index 1 is the usage entry: the tag is its body, and the app's package name is added to
        // it.
        JSONObject usage = LogCollectorServer.logs(KEY).get(1);
        assertEquals("SDK_USAGE", usage.getString("logType"));
        assertEquals("iap-google", usage.getString("body"));
        assertEquals(context.getPackageName(), usage.getString("appPackageName"));
    }
}
