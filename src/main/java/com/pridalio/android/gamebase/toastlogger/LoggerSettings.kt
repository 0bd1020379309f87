/*
 * Reads the Toast Logger settings from the app's resources by fixed names: the app key, whether
 * crash reporting is on, and the service zone. The public load and is methods only delegate to
 * private readers. The zone reader ends with a ServiceZone on every path, so callers need no null
 * check for it.
 */
package com.pridalio.android.gamebase.toastlogger

import android.content.Context

import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.Resource
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.readBoolean
import com.pridalio.android.gamebase.base.readString
import com.pridalio.android.gamebase.base.resolve

internal object LoggerSettings {

    /**
     * These are the resource names that the app must define for initialize(context, callback) to
     * read them.
     */
    private val APP_KEY_NAME = "gamebase_toast_logger_app_key"
    private val CRASH_REPORTER_NAME = "gamebase_toast_logger_enable_crash_reporter"
    private val SERVICE_ZONE_NAME = "gamebase_toast_logger_service_zone"

    fun loadAppKey(context: Context): Pair<String?, GamebaseException?> {
        return readAppKey(context)
    }

    fun isCrashReporterEnabled(context: Context): Boolean {
        return readCrashReporterEnabled(context)
    }

    fun loadServiceZone(context: Context): ServiceZone {
        return readServiceZone(context)
    }

    private fun readAppKey(context: Context): Pair<String?, GamebaseException?> {
        return readString(context, APP_KEY_NAME, null, false)
    }

    private fun readCrashReporterEnabled(context: Context): Boolean {
        return readBoolean(context, CRASH_REPORTER_NAME, true, false)
    }

    private fun readServiceZone(context: Context): ServiceZone {
        // resolve yields a Resource, and only a StringResource carries a zone value. Any other
        // result falls back to REAL.
        return when (val resource: Resource = resolve(context, Resource.StringResource(SERVICE_ZONE_NAME), false)) {
            is Resource.StringResource -> {
                // A value that toServiceZone rejects by throwing is logged and replaced by REAL,
                // so initialization does not fail.
                try {
                    ServiceZone.toServiceZone(resource.value, ServiceZone.REAL)
                } catch (e: Exception) {
                    Logger.v("GamebaseToastLogger", "Fail to convert ${resource.value} to ServiceZone : ${e.message}")
                    ServiceZone.REAL
                }
            }
            else -> {
                Logger.v("GamebaseToastLogger", "The define of the service zone is not exist. '$SERVICE_ZONE_NAME'. Set 'ServiceZone = REAL' by default.")
                ServiceZone.REAL
            }
        }
    }

}
