/*
 * Allows a message only when a stability exists, one of its two use flags is on, and the message
 * level's priority is at least that of the configured level; otherwise it returns false.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.launching.data.LaunchingStability
import com.pridalio.android.logger.LogLevel

internal object LogLevelFilter {
    @JvmStatic
    fun isLoggable(
        stability: LaunchingStability?,
        logLevel: LogLevel
    ): Boolean {
        return when {
            null != stability
                    && (stability.isUseFlag
                    || stability.isUseFlagSpecificUser)
            -> logLevel.priority() >= LogLevel.valueOf(stability.getLogLevel()).priority()
            else -> false
        }
    }
}
