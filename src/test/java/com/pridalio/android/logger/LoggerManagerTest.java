/*
 * Tests LoggerManager's registry of one Logger per app key and what those loggers send to
 * LogCollectorServer, including the log type and duplicate filters set through UserSettings. Each
 * test starts from SdkTestState.newStart() and polls the collector with await, because sending is
 * asynchronous.
 */
package com.pridalio.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static stubs.foundation.SdkTestState.await;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.settings.UserSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.foundation.LogCollectorServer;
import stubs.foundation.SdkTestState;

@RunWith(RobolectricTestRunner.class)
public class LoggerManagerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        SdkTestState.newStart();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void oneLoggerPerAppKey() throws Exception {
        LoggerManager manager = LoggerManager.getInstance();
        LoggerConfiguration configuration = new LoggerConfiguration.Builder()
                .setAppKey("stability-key").setServiceZone(ServiceZone.BETA).build();
        assertFalse(manager.hasLogger("stability-key"));
        Logger logger = manager.newLogger(context, configuration);
        assertTrue(manager.hasLogger("stability-key"));
        assertSame(logger, manager.getLogger("stability-key"));
        try {
            manager.newLogger(context, configuration);
            fail();
        } catch (IllegalStateException expected) {
            assertSame(logger, manager.getLogger("stability-key"));
        }

        logger.setUserField("launch", "cold");
        logger.warn("Stability", "GB_LAUNCH", Collections.<String, Object>singletonMap("code", 3));
        assertTrue(await(() -> LogCollectorServer.logs("stability-key").size() == 1));
        JSONObject log = LogCollectorServer.logs("stability-key").get(0);
        assertEquals("Stability", log.getString("logType"));
        assertEquals("WARN", log.getString("logLevel"));
        assertEquals("GB_LAUNCH", log.getString("body"));
        assertEquals("cold", log.getString("launch"));
        assertEquals(3, log.getInt("code"));
    }

    @Test
    public void userSettingsTypeAndDuplicateFilters() throws Exception {
        Logger logger = LoggerManager.getInstance().newLogger(context, new LoggerConfiguration.Builder()
                .setAppKey("filtered-key")
                .setSettings(UserSettings.newBuilder()
                        .setEnabledLogTypeFilter(true)
                        .setFilterLogTypes(Collections.singletonList("NOISE"))
                        .setEnabledDuplicateLogFilter(true)
                        .setDuplicateLogExpireTime(2)
                        .build())
                .build());
        logger.info("NOISE", "dropped", null);
        logger.info("GAME", "repeated", null);
        Thread.sleep(100);
        logger.info("GAME", "repeated", null);
        logger.info("GAME", "last", null);
        assertTrue(await(() -> LogCollectorServer.logs("filtered-key").size() == 2));
        // Sleeping after the count reaches two gives any late third log time to arrive, so the
        // size check below would catch it.
        Thread.sleep(200);
        List<JSONObject> logs = LogCollectorServer.logs("filtered-key");
        assertEquals(2, logs.size());
        assertEquals(Arrays.asList("repeated", "last"),
                Arrays.asList(logs.get(0).getString("body"), logs.get(1).getString("body")));
    }
}
