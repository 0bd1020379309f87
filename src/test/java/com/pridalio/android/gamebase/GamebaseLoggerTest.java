/*
 * Checks Gamebase.Logger's two ways of starting, from the app's resources and from a
 * LoggerConfiguration, by reading what LogCollectorServer stored under each app key. Each test
 * activates a Gamebase session first. Logs are sent in the background, so the tests poll with
 * idleUntil before they count.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LogEntry;
import com.pridalio.android.gamebase.toastlogger.data.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.foundation.LogCollectorServer;
import stubs.gamebase.GamebaseTestState.Answer;

@RunWith(RobolectricTestRunner.class)
public class GamebaseLoggerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The application returned by activate is the one the logger is initialized with.
        app = GamebaseSession.activate();
    }

    /**
     * Renders each stored log as level:body, so an info call with "i" becomes INFO:i and level and
     * message are checked together.
     */
    private static List<String> levelsAt(String appKey) throws Exception {
        List<String> levels = new ArrayList<>();
        for (JSONObject log : LogCollectorServer.logs(appKey)) {
            levels.add(log.getString("logLevel") + ":" + log.getString("body"));
        }
        return levels;
    }

    @Test
    public void initializeFromTheResourcesAndLogEachLevel() throws Exception {
        Answer<Object> initialized = new Answer<>();
        // Without a configuration, the app key comes from the app's resources, which is why these
        // logs are stored under GamebaseLoggerAppKey.
        Gamebase.Logger.initialize(app, initialized);
        initialized.await();
        assertNull(String.valueOf(initialized.error), initialized.error);

        // Synchronized because onSuccess may be called off the test thread while the test reads
        // the size.
        final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
        Gamebase.Logger.setLoggerListener(new LoggerListener() {
            @Override
            public void onSuccess(LogEntry logEntry) {
                sent.add(logEntry.getLogMessage());
            }

            @Override
            public void onFilter(LogEntry logEntry, LogFilter logFilter) {
            }

            @Override
            public void onSave(LogEntry logEntry) {
            }

            @Override
            public void onError(LogEntry logEntry, GamebaseException exception) {
            }
        });
        // A user field set before logging goes out with later logs as its own key, as the stage
        // check on the first stored log shows.
        Gamebase.Logger.setUserField("stage", "3-1");
        Gamebase.Logger.debug("d");
        Gamebase.Logger.info("i");
        Gamebase.Logger.warn("w");
        Gamebase.Logger.error("e");
        Gamebase.Logger.fatal("f");
        // An empty message is not sent, so six calls lead to exactly five stored logs.
        Gamebase.Logger.info("");

        GamebaseSession.idleUntil(() -> LogCollectorServer.logs("GamebaseLoggerAppKey").size() >= 5 && sent.size() >= 5);
        List<String> levels = levelsAt("GamebaseLoggerAppKey");
        assertEquals(5, levels.size());
        // containsAll is used because the order in which logs are stored is not asserted.
        assertTrue(levels.toString(), levels.containsAll(java.util.Arrays.asList("DEBUG:d", "INFO:i", "WARN:w", "ERROR:e", "FATAL:f")));
        assertEquals("3-1", LogCollectorServer.logs("GamebaseLoggerAppKey").get(0).getString("stage"));
    }

    @Test
    public void initializeFromAConfiguration() throws Exception {
        Gamebase.Logger.initialize(app, LoggerConfiguration.Companion.newBuilder("configured-key", false).build());
        Gamebase.Logger.info("configured");

        GamebaseSession.idleUntil(() -> !LogCollectorServer.logs("configured-key").isEmpty());
        assertEquals("INFO:configured", levelsAt("configured-key").get(0));
        // The configured key replaces the resource key, so nothing reaches GamebaseLoggerAppKey.
        assertTrue(LogCollectorServer.logs("GamebaseLoggerAppKey").isEmpty());
    }
}
