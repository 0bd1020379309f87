package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Pairs a level name with its numeric priority, built inside this module.
 */
data class LogLevel internal constructor(
        val name: String,
        val priority: Int
) : ValueObject() {

    override fun toString(): String {
        return toJsonString()
    }
}

/**
 * Copies the library level's name and priority.
 */
internal fun com.pridalio.android.logger.LogLevel.toGbLogLevel(): LogLevel {
    return LogLevel(this.name(), this.priority())
}
