package com.pridalio.android.gamebase.auth.listeners

/**
 * The IAP module's name for the auth token listener: the same type as auth.callback's.
 */
typealias AuthCallbackAdapter = com.pridalio.android.gamebase.auth.callback.AuthCallbackAdapter
