/*
 * Wraps one LoggerInstance built for a project key with the console settings, and forwards log,
 * report, listener and user-field calls to it. When crash reporting is on, it starts a crash
 * handler whose callback builds a CrashLog and saves it synchronously through saveNow. The
 * CrashLog may be enriched with user fields from a CrashDataAdapter. Handled exceptions become
 * ERROR-level ExceptionLogs whose dump data is the stack trace, Base64-encoded.
 */
package com.pridalio.android.logger;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastLog;
import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.crash.BaseCrashHandler;
import com.pridalio.android.crash.CrashDataAdapter;
import com.pridalio.android.crash.CrashLog;
import com.pridalio.android.crash.ExceptionLog;
import com.pridalio.android.logger.settings.ConsoleSettings;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * What {@link ToastLogger} runs on: the logger of the project key (with the console's settings)
 * and, when enabled, the crash reporter that saves an uncaught exception before the app ends.
 */
class LoggerCore {

    private static final String TAG = "LoggerCore";
    private static final String TYPE_HANDLED = "HANDLED";
    private static final String STYLE_ANDROID_JAVA = "android-java";
    private static final String SYMBOL_PROGUARD = "proguard";

    @NonNull
    private final Context context;
    @NonNull
    private final LoggerInstance logger;
    /**
     * Volatile because the crash callback reads it on the crashing thread while the app may set it
     * from another thread. Null means crashes carry no extra user fields.
     */
    @Nullable
    private volatile CrashDataAdapter crashDataAdapter;

    LoggerCore(@NonNull Context context,
               @NonNull String projectKey,
               @NonNull ServiceZone serviceZone,
               boolean enableCrashReporter) {
        // Keeps the application context, so the long-lived logger does not hold on to whatever
        // context was passed in.
        this.context = context.getApplicationContext();
        LoggerConfiguration configuration = new LoggerConfiguration.Builder()
                .setAppKey(projectKey)
                .setServiceZone(serviceZone)
                .setSettings(new ConsoleSettings())
                .build();
        // The manager can return null. Failing here means every later call can rely on logger
        // being set.
        Logger created = LoggerManager.getInstance().newLogger(this.context, configuration);
        if (created == null) {
            throw new IllegalArgumentException("Cannot create the logger of " + projectKey);
        }
        // The cast relies on the manager returning a LoggerInstance, whose saveNow and
        // setLoggerListener are used below.
        this.logger = (LoggerInstance) created;

        if (enableCrashReporter) {
            // The handler is started before the constructor returns, so crashes from then on are
            // reported through saveCrash.
            new BaseCrashHandler() {
                @Override
                protected void onCrash(@NonNull Throwable e, @NonNull String sessionId) {
                    saveCrash(e, sessionId);
                }
            }.start();
        }
    }

    private void saveCrash(@NonNull Throwable throwable, @NonNull String sessionId) {
        // Reads the volatile field once, so the null check and the call use the same adapter.
        CrashDataAdapter adapter = crashDataAdapter;
        Map<String, Object> fields = null;
        if (adapter != null) {
            try {
                fields = adapter.getUserFields();
            } catch (RuntimeException e) {
                ToastLog.e(TAG, "Crash data adapter failed: " + e);
            }
        }
        CrashLog crashLog = CrashLog.builder(context, ActivityLifecycleTracker.isForeground())
                .setThrowable(throwable)
                .setSessionId(sessionId)
                .setTransactionId(UUID.randomUUID().toString())
                .setUserFields(fields)
                .build();
        // saveNow writes on the crashing thread instead of queueing on the logger's worker,
        // because a queued task may never run before the process ends. The log is sent by a later
        // flush.
        logger.saveNow(crashLog);
    }

    void log(@NonNull LogEntry entry) {
        logger.log(entry);
    }

    void report(@NonNull ExceptionLog exceptionLog) {
        logger.log(exceptionLog);
    }

    /**
     * Reports a handled exception: an error log carrying the stack trace.
     */
    void report(@NonNull String message, @NonNull Throwable throwable, @Nullable Map<String, Object> userFields) {
        // NO_WRAP keeps the Base64 dump on a single line with no line breaks.
        String dump = Base64.encodeToString(
                Log.getStackTraceString(throwable).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Each handled report gets a fresh random transaction id.
        ExceptionLog exceptionLog = new ExceptionLog.Builder()
                .setLogType(TYPE_HANDLED)
                .setLogLevel(LogLevel.ERROR)
                .setLogMessage(message)
                .setStyle(STYLE_ANDROID_JAVA)
                .setSymbol(SYMBOL_PROGUARD)
                .setDumpData(dump)
                .setTransactionId(UUID.randomUUID().toString())
                .setUserField(userFields)
                .build();
        report(exceptionLog);
    }

    void setCrashDataAdapter(@Nullable CrashDataAdapter crashDataAdapter) {
        this.crashDataAdapter = crashDataAdapter;
    }

    void setLoggerListener(@Nullable ToastLoggerListener listener) {
        logger.setLoggerListener(listener);
    }

    void setUserField(@NonNull String key, @Nullable Object value) {
        logger.setUserField(key, value);
    }
}
