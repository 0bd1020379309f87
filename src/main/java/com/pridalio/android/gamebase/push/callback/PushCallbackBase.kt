package com.pridalio.android.gamebase.push.callback

/**
 * Marker type shared by all push listener interfaces.
 */
interface PushCallbackBase
