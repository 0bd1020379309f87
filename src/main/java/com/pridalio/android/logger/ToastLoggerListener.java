package com.pridalio.android.logger;

import com.pridalio.android.logger.filter.LogFilter;

/**
 * Told what becomes of each log.
 */
public interface ToastLoggerListener {

    /** The log was saved, to be sent. */
    void onSave(LogEntry logEntry);

    /** The log collector accepted the log. */
    void onSuccess(LogEntry logEntry);

    /** The filter denied the log; it is neither saved nor sent. */
    void onFilter(LogEntry logEntry, LogFilter logFilter);

    /** The log could not be saved or sent. */
    void onError(LogEntry logEntry, Exception exception);
}
