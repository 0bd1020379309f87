package com.pridalio.android.gamebase.internal.listeners

/**
 * Told of system info changes (the store code).
 */
interface LaunchingInfoListener {
    fun <T> onSystemInfoUpdate(result: T)
}
