/*
 * Tests ToastLogger's static API after ToastSdk.initialize. It covers plain and formatted logs at
 * every level, prepared LogEntry objects, reports of handled exceptions, crashes saved by the
 * uncaught exception handler and sent on the next start, filters taken from collector settings,
 * and logs kept on disk while LogCollectorServer is unavailable. A listener records each save,
 * success, filter and error callback as a string, and the tests await those strings or the
 * collected logs. SdkTestState.newStart() is called in setUp, and again in the crash test to begin
 * a second start.
 */
package com.pridalio.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static stubs.foundation.SdkTestState.await;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.crash.CrashDataAdapter;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.logger.filter.LogLevelFilter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.foundation.LogCollectorServer;
import stubs.foundation.SdkTestState;

@RunWith(RobolectricTestRunner.class)
public class ToastLoggerTest {

    private static final String KEY = "logger-app-key";

    /**
     * Each entry is the callback kind followed by the log message, for example "save unsent".
     * Filter events also append the filter's class name, as in "filter too low LogLevelFilter".
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final ToastLoggerListener listener = new ToastLoggerListener() {
        @Override
        public void onSave(LogEntry entry) {
            events.add("save " + entry.getLogMessage());
        }

        @Override
        public void onSuccess(LogEntry entry) {
            events.add("success " + entry.getLogMessage());
        }

        @Override
        public void onFilter(LogEntry entry, LogFilter filter) {
            events.add("filter " + entry.getLogMessage() + " " + filter.getClass().getSimpleName());
        }

        @Override
        public void onError(LogEntry entry, Exception exception) {
            events.add("error " + entry.getLogMessage());
        }
    };

    private Context context;

    @Before
    public void setUp() throws Exception {
        SdkTestState.newStart();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * ToastSdk.initialize must come first, because initializeRefusesBeforeToastSdk shows that
     * ToastLogger.initialize throws without it. crashReporter turns on the crash reporter, which
     * the crash test relies on for the default uncaught exception handler.
     */
    private void start(boolean crashReporter) {
        ToastSdk.initialize(context);
        ToastLogger.initialize(ToastLoggerConfiguration.newBuilder(KEY)
                .setServiceZone(ServiceZone.REAL)
                .setEnabledCrashReporter(crashReporter)
                .build());
        ToastLogger.setLoggerListener(listener);
    }

    /**
     * optString lets logs without a body be skipped without throwing. A null return means no
     * collected log has that body yet, and the awaits depend on that.
     */
    private static JSONObject collected(String body) throws Exception {
        for (JSONObject log : LogCollectorServer.logs(KEY)) {
            if (body.equals(log.optString("body"))) {
                return log;
            }
        }
        return null;
    }

    @Test
    public void initializeRefusesBeforeToastSdk() {
        try {
            ToastLogger.initialize(ToastLoggerConfiguration.newBuilder(KEY).build());
            fail();
        } catch (IllegalStateException expected) {
            assertFalse(ToastLogger.isInitialized());
        }
    }

    @Test
    public void logsAtEachLevelAndPreparedEntriesReachTheCollector() throws Exception {
        start(false);
        ToastLogger.setUserField("stage", 7);
        ToastLogger.debug("plain debug");
        ToastLogger.info("info %s %d", "formatted", 2);
        ToastLogger.warn("warn with fields", Collections.<String, Object>singletonMap("weapon", "sword"));
        ToastLogger.error("an error");
        ToastLogger.fatal("a fatal");
        LogEntry.Builder builder = LogEntry.newBuilder().setLogType("PURCHASE").setLogLevel(LogLevel.INFO)
                .setLogMessage("prepared").setUserField("item", "gem");
        LogEntry first = builder.build();
        // The builder is reused. The second build gets the new message and the new field, while
        // the first entry keeps "prepared" and has no "count", so build takes a snapshot.
        LogEntry second = builder.setLogMessage("prepared again").setUserField("count", 3).build();
        ToastLogger.log(first);
        ToastLogger.log(second);

        assertTrue(await(() -> LogCollectorServer.logs(KEY).size() == 7));
        assertEquals("DEBUG", collected("plain debug").getString("logLevel"));
        assertEquals("INFO", collected("info formatted 2").getString("logLevel"));
        JSONObject warn = collected("warn with fields");
        assertEquals("sword", warn.getString("weapon"));
        assertEquals(7, warn.getInt("stage"));
        assertEquals("NORMAL", warn.getString("logType"));
        assertEquals("FATAL", collected("a fatal").getString("logLevel"));
        JSONObject prepared = collected("prepared");
        assertEquals("PURCHASE", prepared.getString("logType"));
        assertEquals("gem", prepared.getString("item"));
        assertEquals(KEY, prepared.getString("projectName"));
        assertFalse("a field added after the build is not in the entry", prepared.has("count"));
        assertEquals(3, collected("prepared again").getInt("count"));
        // A log is saved even when its send succeeds, so both events are expected for the same
        // entry.
        assertTrue(await(() -> events.contains("success prepared") && events.contains("save prepared")));
    }

    @Test
    public void reportsHandledException() throws Exception {
        start(false);
        ToastLogger.report("while loading", new IllegalStateException("broken save"),
                Collections.<String, Object>singletonMap("slot", "2"));

        assertTrue(await(() -> collected("while loading") != null));
        JSONObject log = collected("while loading");
        assertEquals("ERROR", log.getString("logLevel"));
        assertEquals("android-java", log.getString("CrashStyle"));
        assertEquals("2", log.getString("slot"));
        String dump = new String(android.util.Base64.decode(log.getString("dmpData"), 0), "UTF-8");
        assertTrue(dump.contains("broken save"));
    }

    @Test
    public void uncaughtExceptionIsSavedThenSentOnTheNextStart() throws Exception {
        start(true);
        ToastLogger.setCrashDataAdapter(new CrashDataAdapter() {
            @Override
            public Map<String, Object> getUserFields() {
                return Collections.<String, Object>singletonMap("scene", "battle");
            }
        });
        LogCollectorServer.setAvailable(false);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new NullPointerException("crashed"));
        File dir = new File(context.getFilesDir(), "toast/logger/" + KEY);
        String[] saved = dir.list();
        assertEquals("saved before the handler returns", 1, saved == null ? 0 : saved.length);

        SdkTestState.newStart();
        start(true);
        assertTrue(await(() -> LogCollectorServer.logs(KEY).size() == 1));
        JSONObject crash = LogCollectorServer.logs(KEY).get(0);
        assertEquals("CRASH_FROM_INACTIVATED_STATE", crash.getString("logType"));
        assertEquals("FATAL", crash.getString("logLevel"));
        // The second start sets no adapter, so the test expects "battle" to travel with the crash
        // saved during the first start.
        assertEquals("battle", crash.getString("scene"));
        assertFalse(crash.getString("SessionID").isEmpty());
        // Deletion is awaited because it follows the send.
        assertTrue(await(() -> dir.list().length == 0));
    }

    @Test
    public void settingsFiltersAndAFailedSendReachTheListener() throws Exception {
        LogCollectorServer.putSettings(KEY, new JSONObject()
                .put("api-version", "v2")
                .put("log", new JSONObject().put("enable", true))
                .put("session", new JSONObject().put("enable", true))
                .put("crash", new JSONObject().put("enable", true))
                .put("networkinsights", new JSONObject().put("enable", false).put("urls", new JSONArray()))
                .put("filter", new JSONObject()
                        .put("logLevelFilter", new JSONObject().put("enable", true).put("logLevel", "INFO"))
                        .put("logTypeFilter", new JSONObject().put("enable", false).put("logType", new JSONArray()))
                        .put("logDuplicateFilter", new JSONObject().put("enable", false).put("expiredTime", 2))));
        start(false);
        ToastLogger.debug("too low");
        assertTrue(await(() -> events.contains("filter too low " + LogLevelFilter.class.getSimpleName())));

        LogCollectorServer.setAvailable(false);
        ToastLogger.info("unsent");
        assertTrue(await(() -> events.contains("error unsent")));
        assertTrue(events.contains("save unsent"));
        // The saved file remains after the failed send, ready to be sent later.
        assertEquals("kept for a later send", 1, new File(context.getFilesDir(), "toast/logger/" + KEY).list().length);
        assertTrue(LogCollectorServer.logs(KEY).isEmpty());
    }

    @Test
    public void aLogSavedWhileTheCollectorIsDownIsSentOnceItIsBack() throws Exception {
        start(false);
        LogCollectorServer.setAvailable(false);
        ToastLogger.warn("while down");
        assertTrue(await(() -> events.contains("error while down")));

        LogCollectorServer.setAvailable(true);
        ToastLogger.warn("after");
        assertTrue(await(() -> collected("while down") != null && collected("after") != null));
    }
}
