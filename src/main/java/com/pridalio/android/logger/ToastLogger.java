package com.pridalio.android.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.ToastLog;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.crash.CrashDataAdapter;
import com.pridalio.android.crash.ExceptionLog;
import com.pridalio.android.logger.api.LoggingDebugLog;
import com.pridalio.android.logger.api.SettingsDebugLog;
import com.pridalio.android.ttba.SdkUsageLogger;

import java.util.Map;

/**
 * 사용자 로그를 수집/관리하는 클라이언트 SDK 입니다.
 */
public final class ToastLogger {
    private static final String TAG = "ToastLogger";

    /**
     * Core stays null until initialize. Every public entry point goes through getCore, which
     * throws before then.
     */
    @Nullable
    private static LoggerCore core;

    private static boolean initialized;

    private ToastLogger() {
    }

    /**
     * it logs with debug level.
     *
     * @param message Logging message
     */
    public static void debug(@NonNull String message) {
        logWithLevel(LogLevel.DEBUG, message, null);
    }

    /**
     * It logs with debug level.
     *
     * @param message 로깅할 메시지
     * @param extra 로깅에 추가할 데이터
     */
    public static void debug(@NonNull String message, @Nullable Map<String, Object> extra) {
        logWithLevel(LogLevel.DEBUG, message, extra);
    }

    /**
     * it logs with debug level.
     *
     * @param format Logging message format
     * @param parameters Message format parameters
     */
    public static void debug(@NonNull String format, @Nullable Object... parameters) {
        // String.format runs before logging, so a bad format throws and nothing is logged. Any '%'
        // in a message passed this way is read as a format specifier.
        logWithLevel(LogLevel.DEBUG, String.format(format, parameters), null);
    }

    /**
     * It logs with error level.
     *
     * @param message 로깅할 메시지
     */
    public static void error(@NonNull String message) {
        logWithLevel(LogLevel.ERROR, message, null);
    }

    /**
     * It logs with error level.
     *
     * @param message 로깅할 메시지
     * @param extra 로깅에 추가할 데이터
     */
    public static void error(@NonNull String message, @Nullable Map<String, Object> extra) {
        logWithLevel(LogLevel.ERROR, message, extra);
    }

    /**
     * It logs with error level.
     *
     * @param format Logging message format
     * @param parameters Message format parameters
     */
    public static void error(@NonNull String format, @Nullable Object... parameters) {
        logWithLevel(LogLevel.ERROR, String.format(format, parameters), null);
    }

    /**
     * It logs with fatal level.
     *
     * @param message 로깅할 메시지
     */
    public static void fatal(@NonNull String message) {
        logWithLevel(LogLevel.FATAL, message, null);
    }

    /**
     * It logs with fatal level.
     *
     * @param message 로깅할 메시지
     * @param extra 로깅에 추가할 데이터
     */
    public static void fatal(@NonNull String message, @Nullable Map<String, Object> extra) {
        logWithLevel(LogLevel.FATAL, message, extra);
    }

    /**
     * it logs with fatal level.
     *
     * @param format Logging message format
     * @param parameters Message format parameters
     */
    public static void fatal(@NonNull String format, @Nullable Object... parameters) {
        logWithLevel(LogLevel.FATAL, String.format(format, parameters), null);
    }

    /**
     * it logs with info level.
     *
     * @param message 로깅할 메시지
     */
    public static void info(@NonNull String message) {
        logWithLevel(LogLevel.INFO, message, null);
    }

    /**
     * it logs with info level.
     *
     * @param message 로깅할 메시지
     * @param extra 로깅에 추가할 데이터
     */
    public static void info(@NonNull String message, @Nullable Map<String, Object> extra) {
        logWithLevel(LogLevel.INFO, message, extra);
    }

    /**
     * it logs with info level.
     *
     * @param format Logging message format
     * @param parameters Message format parameters
     */
    public static void info(@NonNull String format, @Nullable Object... parameters) {
        logWithLevel(LogLevel.INFO, String.format(format, parameters), null);
    }

    /**
     * Logging을 위한 설정을 구성합니다.
     *
     * <blockquote><pre>
     * {@code
     * String projectKey;
     *
     * ToastLoggerConfiguration config = ToastLoggerConfiguration.newBuilder()
     *   .setProjectKey(projectKey)
     *   .setServiceZone(ServiceZone.REAL)
     *   .build();
     *
     * ToastSdk.initialize(getApplicationContext());
     * ToastLogger.initialize(config);
     * }
     * </pre></blockquote>
     *
     * @param configuration the configuration for logging
     */
    public static void initialize(@NonNull ToastLoggerConfiguration configuration) {
        // The Toast SDK must already be initialized, or this throws. A second call only logs a
        // warning and keeps the first configuration.
        synchronized (ToastLogger.class) {
            if (!ToastSdk.isInitialized()) {
                throw new IllegalStateException("You must initialize the Toast SDK by calling ToastSdk.initialize(Context).");
            }

            if (initialized) {
                ToastLog.w(TAG, "ToastLogger has already been initialized.");
                return;
            }

            // Debug mode is only ever switched on here, never off.
            if (ToastSdk.isDebugMode()) {
                SettingsDebugLog.setEnabled(true);
                LoggingDebugLog.setEnabled(true);
            }
            // The flag is set only after createCore returns, so if it throws, a later call can
            // retry. Usage is sent only on the first successful call.
            core = createCore(configuration);
            initialized = true;

            // Send SDK usage.
            SdkUsageLogger.send(ToastSdk.getApplicationContext(), "l&c");
        }
    }

    /**
     * Returns whether the Logger is initialized.
     *
     * @return {@code true} If Logger is initialized.
     */
    public static boolean isInitialized() {
        synchronized (ToastLogger.class) {
            return initialized;
        }
    }

    /**
     * 작성된 로그 데이터를 저장합니다.
     *
     * @param entry write log data {@link LogEntry}
     */
    public static void log(@NonNull LogEntry entry) {
        getCore().log(entry);
    }

    /**
     * 에러 상황을 신고합니다.
     *
     * @param exceptionLog 신고할 에러 로그
     */
    public static void report(@NonNull ExceptionLog exceptionLog) {
        getCore().report(exceptionLog);
    }

    /**
     * 지정한 에러 메시지로 에러를 신고합니다.
     *
     * @param message 에러 메시지
     * @param throwable 에러를 발생시킨 예외
     */
    public static void report(@NonNull String message, @NonNull Throwable throwable) {
        report(message, throwable, null);
    }

    /**
     * 지정한 에러 메시지로 에러를 신고합니다.
     *
     * @param message 에러 메시지
     * @param throwable 에러를 발생시킨 예외
     * @param userFields 추가 사용자 데이터
     */
    public static void report(@NonNull String message, @NonNull Throwable throwable, @Nullable Map<String, Object> userFields) {
        getCore().report(message, throwable, userFields);
    }

    /**
     * Like every method below that uses getCore, this throws IllegalStateException before
     * initialize.
     */
    public static void setCrashDataAdapter(@Nullable CrashDataAdapter crashDataAdapter) {
        getCore().setCrashDataAdapter(crashDataAdapter);
    }

    /**
     * {@code ToastLoggerListener}를 설정합니다. {@code null}로 설정할 수 있습니다.
     *
     * @param loggerListener 설정할 {@code ToastLoggerListener} 또는 {@code null}
     */
    public static void setLoggerListener(@Nullable ToastLoggerListener loggerListener) {
        getCore().setLoggerListener(loggerListener);
    }

    /**
     * 사용자 행동 관련 데이터 등 로그에 항상 포함시켜야 하는 데이터에 대하여
     * 지정한 키 값으로 로그 필드를 설정 및 업데이트합니다.
     *
     * @param key 로그 필드 키 값
     * @param value 로그 필드 값
     */
    public static void setUserField(@NonNull String key, @Nullable Object value) {
        getCore().setUserField(key, value);
    }

    @NonNull
    private static LoggerCore getCore() {
        // Reading under the same class lock as initialize makes a core set on another thread
        // visible here.
        synchronized (ToastLogger.class) {
            if (core == null) {
                throw new IllegalStateException("You must initialize the Toast Logger by calling ToastLogger.initialize(ToastLoggerConfiguration).");
            }
            return core;
        }
    }

    private static LoggerCore createCore(@NonNull ToastLoggerConfiguration configuration) {
        // The project key passed here is the same value as the configuration's app key.
        return new LoggerCore(
            ToastSdk.getApplicationContext(),
            configuration.getProjectKey(),
            configuration.getServiceZone(),
            configuration.isEnabledCrashReporter());
    }

    private static void logWithLevel(@NonNull LogLevel level, @NonNull String message, @Nullable Map<String, Object> extra) {
        // A null message leaves the builder's empty string, and a null or empty extra map adds no
        // user fields. The entry is built before getCore is checked.
        final LogEntry logEntry = LogEntry.newBuilder()
            .setLogLevel(level)
            .setLogType("NORMAL")
            .setLogMessage(message)
            .setUserFields(extra)
            .build();
        log(logEntry);
    }

    /**
     * it logs with warning level.
     *
     * @param message 로깅할 메시지
     */
    public static void warn(@NonNull String message) {
        logWithLevel(LogLevel.WARN, message, null);
    }

    /**
     * it logs with warning level.
     *
     * @param message 로깅할 메시지
     * @param extra 로깅에 추가할 데이터
     */
    public static void warn(@NonNull String message, @Nullable Map<String, Object> extra) {
        logWithLevel(LogLevel.WARN, message, extra);
    }

    /**
     * it logs with warning level.
     *
     * @param format Logging message format
     * @param parameters Message format parameters
     */
    public static void warn(@NonNull String format, @Nullable Object... parameters) {
        logWithLevel(LogLevel.WARN, String.format(format, parameters), null);
    }
}
