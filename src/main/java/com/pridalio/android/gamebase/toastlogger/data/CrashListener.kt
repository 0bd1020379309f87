package com.pridalio.android.gamebase.toastlogger.data

/**
 * Supplies the user fields sent with a crash report.
 */
interface CrashListener {
    fun getUserFields(): Map<String, Any>
}
