/*
 * Checks where ConsoleSettings.update takes its values from, as reported by getName. Values come
 * from LogCollectorServer ("Console") when it has them. Once the server no longer has them, update
 * uses the copy saved by an earlier fetch ("Preferences"). A key that was never fetched gets
 * built-in defaults ("Default"). The three updates in the test run in this order because each
 * depends on what the one before left on the device.
 */
package com.pridalio.android.logger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.LogLevel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import stubs.foundation.LogCollectorServer;
import stubs.foundation.SdkTestState;

@RunWith(RobolectricTestRunner.class)
public class ConsoleSettingsTest {

    /**
     * The Robolectric application, passed to every update call.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        SdkTestState.newStart();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs update on a new single-thread executor and blocks on get(), so the test thread waits
     * for the settings and any exception thrown inside comes back wrapped in an
     * ExecutionException.
     */
    private ConsoleSettings update(final String projectKey) throws Exception {
        return Executors.newSingleThreadExecutor().submit(new Callable<ConsoleSettings>() {
            @Override
            public ConsoleSettings call() {
                ConsoleSettings settings = new ConsoleSettings();
                settings.update(context, ApiVersion.V2, ServiceZone.REAL, projectKey);
                return settings;
            }
        }).get();
    }

    @Test
    public void fetchedThenSavedCopyThenDefaults() throws Exception {
        // Settings stored for console-key: log on; session, crash and network insights off; and
        // the level, type and duplicate filters on, with ERROR, [SPAM] and 5.
        LogCollectorServer.putSettings("console-key", new JSONObject()
                .put("api-version", "v2")
                .put("log", new JSONObject().put("enable", true))
                .put("session", new JSONObject().put("enable", false))
                .put("crash", new JSONObject().put("enable", false))
                .put("networkinsights", new JSONObject().put("enable", false))
                .put("filter", new JSONObject()
                        .put("logLevelFilter", new JSONObject().put("enable", true).put("logLevel", "ERROR"))
                        .put("logTypeFilter", new JSONObject().put("enable", true).put("logType", new JSONArray().put("SPAM")))
                        .put("logDuplicateFilter", new JSONObject().put("enable", true).put("expiredTime", 5))));

        ConsoleSettings fetched = update("console-key");
        assertEquals("Console", fetched.getName());
        assertFalse(fetched.isEnabledCrashLog());
        assertEquals(LogLevel.ERROR, fetched.getFilterLogLevel());
        assertEquals(Collections.singletonList("SPAM"), fetched.getFilterLogTypes());
        assertEquals(5, fetched.getDuplicateLogExpireTime());

        // After reset the server holds no settings, so this second update for the same key must
        // use what the first one saved.
        LogCollectorServer.reset();
        ConsoleSettings reloaded = update("console-key");
        assertEquals("Preferences", reloaded.getName());
        assertFalse(reloaded.isEnabledCrashLog());
        // The filter level and types match the fetched ones, so the saved copy kept them.
        assertEquals(LogLevel.ERROR, reloaded.getFilterLogLevel());
        assertEquals(Collections.singletonList("SPAM"), reloaded.getFilterLogTypes());

        // A key with nothing fetched or saved gets the defaults, where crash logging is on and the
        // level filter off, the opposite of the fetched values above.
        ConsoleSettings defaults = update("never-fetched-key");
        assertEquals("Default", defaults.getName());
        assertTrue(defaults.isEnabledCrashLog());
        assertFalse(defaults.isEnabledLogLevelFilter());
    }
}
