package com.pridalio.android.ttba;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.Logger;
import com.pridalio.android.logger.LoggerConfiguration;
import com.pridalio.android.logger.LoggerManager;
import com.pridalio.android.logger.settings.DefaultSettings;

import java.util.Map;

/**
 * Sends the SDK's own audit logs (what the IAP and push services did) to the log collector, under
 * the SDK's internal app key. The tag becomes the log type.
 */
public final class AuditLogger {

    /**
     * The app key under which the SDK's own logs (audit and usage) are collected.
     */
    static final String INTERNAL_APP_KEY = "toast-sdk-internal";

    @NonNull
    private final Logger logger;

    private AuditLogger(@NonNull Logger logger) {
        this.logger = logger;
    }

    @NonNull
    public static AuditLogger createLogger(@NonNull Context context) {
        return new AuditLogger(internalLogger(context));
    }

    public void log(@NonNull String tag, @NonNull LogLevel level, @NonNull String message,
                    @Nullable Map<String, Object> fields) {
        if (LogLevel.DEBUG.equals(level)) {
            logger.debug(tag, message, fields);
        } else if (LogLevel.INFO.equals(level)) {
            logger.info(tag, message, fields);
        } else if (LogLevel.WARN.equals(level)) {
            logger.warn(tag, message, fields);
        } else if (LogLevel.ERROR.equals(level)) {
            logger.error(tag, message, fields);
        } else if (LogLevel.FATAL.equals(level)) {
            logger.fatal(tag, message, fields);
        }
    }

    /**
     * The logger of the internal app key, created on first use.
     */
    @NonNull
    static Logger internalLogger(@NonNull Context context) {
        LoggerManager manager = LoggerManager.getInstance();
        synchronized (manager) {
            if (manager.hasLogger(INTERNAL_APP_KEY)) {
                return manager.getLogger(INTERNAL_APP_KEY);
            }
            return manager.newLogger(context, new LoggerConfiguration.Builder()
                    .setAppKey(INTERNAL_APP_KEY)
                    .setServiceZone(ServiceZone.REAL)
                    .setSettings(new DefaultSettings())
                    .build());
        }
    }
}
