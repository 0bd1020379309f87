package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.serverpush.ServerPushData

/**
 * Told of each server push before it is handled.
 */
interface UpdateListener {
    fun onUpdate(serverPushData: ServerPushData)
}
