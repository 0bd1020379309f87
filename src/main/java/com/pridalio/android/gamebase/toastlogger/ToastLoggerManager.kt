/*
 * Connects Gamebase to the TOAST logger. Both initialize overloads build a
 * ToastLoggerConfiguration: one from a caller's LoggerConfiguration, the other from resource
 * values read through LoggerSettings. Each then starts ToastSdk and ToastLogger, in that order.
 * The listener, log and user-field methods act only once ToastLogger reports that it is
 * initialized; before that they log a warning and drop the call, so initialize must run first.
 * Gamebase listeners are wrapped in adapter classes before they are handed to the library.
 */
package com.pridalio.android.gamebase.toastlogger

import android.content.Context

import com.pridalio.android.ServiceZone
import com.pridalio.android.ToastSdk
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.internal.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import com.pridalio.android.logger.LogEntry
import com.pridalio.android.logger.LogLevel
import com.pridalio.android.logger.ToastLogger
import com.pridalio.android.logger.ToastLoggerConfiguration

object ToastLoggerManager : BaseLaunchingInfoListener() {

    /**
     * Unlike the callback overload, this one catches nothing, so an IllegalArgumentException from
     * ToastLogger.initialize reaches the caller. The context initializes the TOAST SDK.
     */
    fun initialize(context: Context, loggerConfiguration: LoggerConfiguration) {
        Logger.d("GamebaseToastLogger", String.format("initialize(%s)", loggerConfiguration.toString()))

        // zoneType is upper-cased first, so the builder default 'real' is passed as 'REAL'.
        val serviceZone: ServiceZone = ServiceZone.toServiceZone(
                (loggerConfiguration.zoneType).toUpperCase(), ServiceZone.REAL)

        val toastLoggerConfig = ToastLoggerConfiguration.newBuilder()
                .setAppKey(loggerConfiguration.appKey)
                .setEnabledCrashReporter(loggerConfiguration.enableCrashReporter)
                .setServiceZone(serviceZone)
                .build()

        // ToastSdk is initialized before ToastLogger, here and in the callback overload.
        ToastSdk.initialize(context)
        ToastLogger.initialize(toastLoggerConfig)
    }

    fun initialize(context: Context, callback: (GamebaseException?) -> Unit) {
        Logger.d("GamebaseToastLogger", "initialize()")

        val (appKey, error) = LoggerSettings.loadAppKey(context)
        // When the key read reports a failure or yields no key, the callback receives that read's
        // error and nothing is initialized.
        if (Gamebase.isSuccess(error).not() || appKey == null) {
            callback.invoke(error)
            return
        }

        val enableCrashReporter: Boolean = LoggerSettings.isCrashReporterEnabled(context)
        // The zone read never fails, because a missing or unconvertible zone resource becomes
        // REAL.
        val serviceZone: ServiceZone = LoggerSettings.loadServiceZone(context)
        val toastLoggerConfig: ToastLoggerConfiguration = ToastLoggerConfiguration.newBuilder()
                .setAppKey(appKey)
                .setEnabledCrashReporter(enableCrashReporter)
                .setServiceZone(serviceZone)
                .build()
        // On every path that returns, the callback runs exactly once: with the early read error,
        // with the INVALID_PARAMETER error, or with null on success. Only IllegalArgumentException
        // is caught; other exceptions propagate without invoking the callback.
        try {
            ToastSdk.initialize(context)
            ToastLogger.initialize(toastLoggerConfig)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            Logger.w("GamebaseToastLogger", e.message)
            val gamebaseException: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger", GamebaseError.INVALID_PARAMETER, e)
            callback.invoke(gamebaseException)
            return
        }
        callback.invoke(null)
    }

    /**
     * The listener is wrapped in CrashListenerAdapter, which passes its user fields to the crash
     * library.
     */
    fun setCrashListener(adapter: CrashListener) {
        if (ToastLogger.isInitialized()) {
            Logger.d("GamebaseToastLogger", "setCrashListener()")
            ToastLogger.setCrashDataAdapter(CrashListenerAdapter(adapter))
        } else {
            Logger.w("GamebaseToastLogger", "TOAST logger is not initialized.")
        }
    }

    fun setLoggerListener(listener: LoggerListener) {
        if (ToastLogger.isInitialized()) {
            Logger.d("GamebaseToastLogger", "setLoggerListener()")
            ToastLogger.setLoggerListener(LoggerListenerAdapter(listener))
        } else {
            Logger.w("GamebaseToastLogger", "TOAST logger is not initialized.")
        }
    }

    /**
     * Builds one entry from the level, message and userFields, and hands it to ToastLogger.log.
     */
    fun log(toastLogLevel: LogLevel, message: String, userFields: Map<String, String>) {
        if (ToastLogger.isInitialized()) {
            val toastLogEntry = LogEntry.newBuilder()
                    .setLogLevel(toastLogLevel)
                    .setLogMessage(message)
                    .setUserFields(userFields)
                    .build()

            ToastLogger.log(toastLogEntry)
        } else {
            Logger.w("GamebaseToastLogger", "TOAST logger is not initialized.")
        }
    }

    fun setUserField(field: String, value: Any) {
        if (ToastLogger.isInitialized()) {
            // value.toString() is used only for the debug line; ToastLogger receives the value
            // itself.
            Logger.d("GamebaseToastLogger", String.format("setUserField(%s, %s)", field, value.toString()))
            ToastLogger.setUserField(field, value)
        } else {
            Logger.w("GamebaseToastLogger", "TOAST logger is not initialized.")
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // Launching info is not used by the logger.
    }
}
