/*
 * Implements the logger of one app key on a single worker thread. initialize queues a task that
 * refreshes the settings, builds the level, type and duplicate filters, and flushes leftovers;
 * each log call queues a task that filters, saves and flushes. Every accepted log is saved as a
 * one-item LogBatch through StorageManager. flush then loads batches one at a time, sends each,
 * deletes it once the collector answers, and saves it back when the send throws. The listener is
 * told of each save, filter denial, success and error.
 */
package com.pridalio.android.logger;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastLog;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.application.ApplicationInfo;
import com.pridalio.android.logger.api.LogRequest;
import com.pridalio.android.logger.api.LogResult;
import com.pridalio.android.logger.api.LogResultItem;
import com.pridalio.android.logger.api.LogUrls;
import com.pridalio.android.logger.api.LoggingApi;
import com.pridalio.android.logger.api.LoggingException;
import com.pridalio.android.logger.filter.DuplicateLogFilter;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.logger.filter.LogLevelFilter;
import com.pridalio.android.logger.filter.LogTypeFilter;
import com.pridalio.android.logger.settings.LoggerSettings;
import com.pridalio.android.logger.storage.StorageManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The logger of one app key: brings its settings up to date, filters each log by them, saves it
 * and sends the saved logs to the log collector. Everything runs on the logger's own worker, in
 * the order it was asked for; a log that cannot be sent stays saved and is sent by a later flush.
 */
class LoggerInstance implements Logger {

    private static final String TAG = "LoggerInstance";
    /**
     * This one value selects the collector URL and the settings version, and is stamped into every
     * log as logVersion.
     */
    private static final ApiVersion API_VERSION = ApiVersion.V2;
    /**
     * Only a log type equal to SESSION follows the session-log setting; types starting with CRASH
     * follow the crash-log setting.
     */
    private static final String TYPE_SESSION = "SESSION";
    private static final String TYPE_CRASH_PREFIX = "CRASH";

    @NonNull
    private final Context context;
    @NonNull
    private final String appKey;
    @NonNull
    private final ServiceZone serviceZone;
    @NonNull
    private final LoggerSettings settings;
    @NonNull
    private final URL logUrl;
    @NonNull
    private final LoggingApi loggingApi;
    /**
     * A single worker means the initialize task, log tasks and their flushes never overlap, and
     * they run in the order queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * A concurrent map, because setUserField runs on caller threads while the worker copies the
     * map into each LogData.
     */
    private final Map<String, Object> userFields = new ConcurrentHashMap<>();
    /**
     * Guarded by its own lock, because accept also runs from saveNow on other threads. The list
     * stays empty until the initialize task runs, so nothing is filtered before then.
     */
    private final List<LogFilter> filters = new ArrayList<>();
    /**
     * Volatile so a listener set on any thread is seen by the worker. Each use copies it to a
     * local first, so a concurrent change cannot null it between the check and the call.
     */
    @Nullable
    private volatile ToastLoggerListener listener;
    /**
     * Until the settings are up to date every log kind is on and nothing is filtered (the
     * defaults), so that a crash early in the start is still saved.
     */
    private volatile boolean settingsReady;

    LoggerInstance(@NonNull Context context, @NonNull LoggerConfiguration configuration) throws MalformedURLException {
        this.context = context.getApplicationContext();
        this.appKey = configuration.getAppKey();
        this.serviceZone = configuration.getServiceZone();
        this.settings = configuration.getSettings();
        this.logUrl = LogUrls.getLogUrl(API_VERSION, serviceZone);
        this.loggingApi = LoggingApi.newClient();
    }

    /**
     * Brings the settings up to date and builds the filters from them, then sends what earlier
     * runs left saved.
     */
    void initialize() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker, so the update may block without holding up the caller.
                settings.update(context, API_VERSION, serviceZone, appKey);
                ToastLog.d(TAG, settings.toString());

                LogLevelFilter levelFilter = new LogLevelFilter(settings.isEnabledLogLevelFilter());
                // With no level in the settings, the filter keeps whatever level it starts with.
                if (settings.getFilterLogLevel() != null) {
                    levelFilter.setLevel(settings.getFilterLogLevel());
                }
                LogTypeFilter typeFilter = new LogTypeFilter(settings.isEnabledLogTypeFilter());
                typeFilter.setTypes(settings.getFilterLogTypes());
                DuplicateLogFilter duplicateFilter = new DuplicateLogFilter(settings.isEnabledDuplicateLogFilter());
                // The settings give seconds, the filter takes milliseconds.
                duplicateFilter.setExpireTime(settings.getDuplicateLogExpireTime() * 1000L);
                synchronized (filters) {
                    // The order here is the check order: level, then type, then duplicates. The
                    // first DENY ends the check for that log.
                    filters.add(levelFilter);
                    filters.add(typeFilter);
                    filters.add(duplicateFilter);
                }
                // Set only after the filters are in place, so accept never treats the settings as
                // ready while the filter list is still empty.
                settingsReady = true;

                // Sends logs left saved by earlier runs, including crashes saved through saveNow.
                flush();
            }
        });
    }

    void setLoggerListener(@Nullable ToastLoggerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setUserField(@NonNull String key, @Nullable Object value) {
        // Null removes the key instead, since ConcurrentHashMap rejects null values.
        if (value == null) {
            userFields.remove(key);
        } else {
            userFields.put(key, value);
        }
    }

    @Override
    public void debug(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> fields) {
        log(newEntry(LogLevel.DEBUG, logType, message, fields));
    }

    @Override
    public void info(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> fields) {
        log(newEntry(LogLevel.INFO, logType, message, fields));
    }

    @Override
    public void warn(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> fields) {
        log(newEntry(LogLevel.WARN, logType, message, fields));
    }

    @Override
    public void error(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> fields) {
        log(newEntry(LogLevel.ERROR, logType, message, fields));
    }

    @Override
    public void fatal(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> fields) {
        log(newEntry(LogLevel.FATAL, logType, message, fields));
    }

    private static LogEntry newEntry(LogLevel level, String logType, String message, Map<String, Object> fields) {
        return LogEntry.newBuilder()
                .setLogType(logType)
                .setLogLevel(level)
                .setLogMessage(message)
                .setUserFields(fields)
                .build();
    }

    /**
     * Filters, saves and then sends the log, on the worker.
     */
    void log(@NonNull final LogEntry entry) {
        // The entry is fixed now, but its LogData is built when the task runs. A setUserField call
        // made just after this one may therefore already appear in the log.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogData data = accept(entry);
                // flush runs only after a successful save; a failed save has already gone to the
                // listener as onError.
                if (data != null && save(entry, data)) {
                    flush();
                }
            }
        });
    }

    /**
     * Saves the log before returning, without sending it (for a crash: the process is about to
     * end; it is sent on the next start).
     */
    void saveNow(@NonNull LogEntry entry) {
        // Runs on the caller's thread, alongside the worker, and never flushes.
        LogData data = accept(entry);
        if (data != null) {
            save(entry, data);
        }
    }

    /**
     * @return the log to save, or null if its kind is turned off or a filter denies it
     */
    @Nullable
    private LogData accept(@NonNull LogEntry entry) {
        String type = entry.getLogType();
        // Before the settings are ready, every kind is enabled. Afterwards, a type such as
        // CRASH_NATIVE follows isEnabledCrashLog, SESSION follows isEnabledSessionLog, and
        // anything else, a null type included, follows isEnabledNormalLog.
        boolean enabled = !settingsReady ? true
                : type != null && type.startsWith(TYPE_CRASH_PREFIX) ? settings.isEnabledCrashLog()
                : TYPE_SESSION.equals(type) ? settings.isEnabledSessionLog()
                : settings.isEnabledNormalLog();
        if (!enabled) {
            ToastLog.d(TAG, "Logs of type " + type + " are turned off.");
            return null;
        }
        // LogData puts the common fields first and the entry's fields second, so an entry field
        // with the same key wins. Likewise, entry user fields override this logger's user fields.
        LogData data = new LogData(entry, commonFields(), userFields);
        synchronized (filters) {
            for (LogFilter filter : filters) {
                if (filter.filter(data) == LogFilter.DENY) {
                    ToastLoggerListener listener = this.listener;
                    if (listener != null) {
                        listener.onFilter(entry, filter);
                    }
                    return null;
                }
            }
        }
        return data;
    }

    private boolean save(@NonNull LogEntry entry, @NonNull LogData data) {
        ToastLoggerListener listener = this.listener;
        try {
            // Each log is saved as a one-item batch under a fresh random id. Any exception here
            // counts as a failed save: the log is not kept and goes to onError.
            StorageManager.getInstance().saveBatch(context, appKey,
                    new LogBatch(UUID.randomUUID(), Collections.singletonList(data)));
        } catch (Exception e) {
            ToastLog.e(TAG, "Failed to save a log: " + e);
            if (listener != null) {
                listener.onError(entry, e);
            }
            return false;
        }
        if (listener != null) {
            listener.onSave(entry);
        }
        return true;
    }

    /**
     * Sends the saved batches in order; a batch is deleted once the collector has answered, and
     * kept and queued again when the send fails (which ends this flush).
     */
    private void flush() {
        StorageManager storage = StorageManager.getInstance();
        // Each round handles one batch. The loop ends when storage is empty, a load fails or a
        // send fails.
        while (true) {
            LogBatch batch;
            try {
                batch = storage.loadBatch(context, appKey);
            } catch (Exception e) {
                ToastLog.e(TAG, "Failed to load logs: " + e);
                return;
            }
            if (batch == null || batch.isEmpty()) {
                return;
            }
            ToastLoggerListener listener = this.listener;
            LogResult result;
            try {
                result = loggingApi.send(LogRequest.builder(logUrl).addData(batch).build());
            } catch (LoggingException e) {
                ToastLog.w(TAG, "Failed to send logs (" + e.getCode() + "): " + e.getMessage());
                if (listener != null) {
                    for (LogData data : batch) {
                        listener.onError(data.toLogEntry(), e);
                    }
                }
                try {
                    storage.saveBatch(context, appKey, batch);
                } catch (Exception ex) {
                    ToastLog.e(TAG, "Failed to queue unsent logs again: " + ex);
                }
                return;
            }
            try {
                // Once the collector has answered, the batch is deleted even if some items were
                // rejected; rejected logs are reported, not retried.
                storage.deleteBatch(context, appKey, batch);
            } catch (Exception e) {
                ToastLog.e(TAG, "Failed to delete sent logs: " + e);
            }
            if (listener != null) {
                report(listener, batch, result);
            }
        }
    }

    private static void report(@NonNull ToastLoggerListener listener, @NonNull LogBatch batch, @NonNull LogResult result) {
        List<LogResultItem> items = result.getResultList();
        // Result items are matched to logs by position: item i belongs to log i.
        for (int i = 0; i < batch.size(); i++) {
            LogEntry entry = batch.get(i).toLogEntry();
            // A missing result list, or one shorter than the batch, leaves item null. For example,
            // in a batch of 3 with 2 items, the third log is reported as an error carrying the
            // overall result message and code.
            LogResultItem item = items != null && i < items.size() ? items.get(i) : null;
            // A log succeeds only when both the overall result and its own item are successful.
            if (result.isSuccessful() && item != null && item.isSuccess()) {
                listener.onSuccess(entry);
            } else {
                String message = item != null ? item.getMessage() + " (" + item.getCode() + ")"
                        : result.getResultMessage() + " (" + result.getResultCode() + ")";
                listener.onError(entry, new LoggingException(LogResultItem.CODE_RESPONSE_ERROR, message));
            }
        }
    }

    @NonNull
    private Map<String, Object> commonFields() {
        // Built anew for each log, so the app version and user id are read at that moment.
        Map<String, Object> fields = new HashMap<>();
        fields.put("projectName", appKey);
        fields.put("projectVersion", ApplicationInfo.getVersionName(context));
        fields.put("logVersion", API_VERSION.name());
        fields.put("logSource", "toast-logger");
        fields.put("Platform", "Android");
        fields.put("DeviceModel", Build.MODEL);
        fields.put("OsVersion", Build.VERSION.RELEASE);
        // With no user id, UserID is left out instead of being stored as null.
        String userId = ToastSdk.getUserId();
        if (userId != null) {
            fields.put("UserID", userId);
        }
        return fields;
    }
}
