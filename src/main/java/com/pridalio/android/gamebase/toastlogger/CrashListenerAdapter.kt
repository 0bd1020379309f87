/*
 * Adapts a Gamebase CrashListener to the crash library's CrashDataAdapter, returning the
 * listener's getUserFields result directly.
 */
package com.pridalio.android.gamebase.toastlogger

import com.pridalio.android.crash.CrashDataAdapter
import com.pridalio.android.gamebase.toastlogger.data.CrashListener

class CrashListenerAdapter(private val listener: CrashListener) : CrashDataAdapter {

    override fun getUserFields(): Map<String, Any> {
        return listener.getUserFields()
    }
}
