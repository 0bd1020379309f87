package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Receives what became of each log entry sent through Gamebase.Logger.
 */
interface LoggerListener {
    fun onSuccess(logEntry: LogEntry)

    fun onFilter(logEntry: LogEntry, logFilter: LogFilter)

    fun onSave(logEntry: LogEntry)

    fun onError(logEntry: LogEntry, exception: GamebaseException)
}
