package com.pridalio.android.gamebase.base.websocket

/**
 * The Kotlin callers' name for the socket state handed to response callbacks.
 */
typealias BaseWebSocket = LaunchingResult
