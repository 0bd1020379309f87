package com.pridalio.android.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

/**
 * A logger for one app key (see {@link LoggerManager}).
 */
public interface Logger {

    void debug(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> userFields);

    void info(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> userFields);

    void warn(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> userFields);

    void error(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> userFields);

    void fatal(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> userFields);

    /**
     * Sets a field included in every log of this logger.
     */
    void setUserField(@NonNull String key, @Nullable Object value);
}
