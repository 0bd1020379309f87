package com.pridalio.android.gamebase.internal.listeners

/**
 * Told of core events, such as each initialize result (GamebaseCoreDataInitializeResult).
 */
interface CoreDataListener {
    fun <T> onCoreDataUpdated(result: T)
}
