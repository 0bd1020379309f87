package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.observer.ObserverData

/**
 * Told of the observer data a core module publishes (heartbeat results).
 */
interface InitResultListener {
    fun onObserverData(observerData: ObserverData)
}
