/*
 * Wraps a Gamebase LoggerListener so the TOAST logger can call it. Each library callback rebuilds
 * the library LogEntry as a Gamebase data LogEntry and forwards it to the matching listener
 * method.
 */
package com.pridalio.android.gamebase.toastlogger

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import com.pridalio.android.logger.LogEntry
import com.pridalio.android.logger.ToastLoggerListener
import com.pridalio.android.logger.filter.LogFilter

class LoggerListenerAdapter(private val listener: LoggerListener) : ToastLoggerListener {

    /**
     * The listener gets a GamebaseError under the GamebaseToastLogger domain, which carries the
     * library's exception.
     */
    override fun onError(toastLogEntry: LogEntry, e: Exception) {
        // 6048: external library error
        listener.onError(com.pridalio.android.gamebase.toastlogger.data.LogEntry(toastLogEntry),
                GamebaseError.newError("com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger", GamebaseError.LOGGER_EXTERNAL_LIBRARY_ERROR, e))
    }

    override fun onFilter(toastLogEntry: LogEntry, toastLogFilter: LogFilter) {
        // Only the filter's name crosses over, so the Gamebase LogFilter is built from that name
        // alone.
        listener.onFilter(com.pridalio.android.gamebase.toastlogger.data.LogEntry(toastLogEntry),
                com.pridalio.android.gamebase.toastlogger.data.LogFilter(toastLogFilter.name))
    }

    override fun onSave(toastLogEntry: LogEntry) {
        listener.onSave(com.pridalio.android.gamebase.toastlogger.data.LogEntry(toastLogEntry))
    }

    override fun onSuccess(toastLogEntry: LogEntry) {
        listener.onSuccess(com.pridalio.android.gamebase.toastlogger.data.LogEntry(toastLogEntry))
    }
}
