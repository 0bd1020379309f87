/*
 * Defines the contract for a push provider: initialize it with settings, then query, register or
 * unregister the device token. Each token result comes back through a callback that takes a
 * nullable GamebaseException.
 */
package com.pridalio.android.gamebase.base.push

import android.app.Activity
import android.support.annotation.Keep

import com.pridalio.android.gamebase.base.GamebaseException

@Keep
interface GamebaseToastPushable {
    fun initialize(activity: Activity,
                   gamebasePushInitSettings: GamebaseToastPushInitSettings)

    fun queryTokenInfo(activity: Activity,
                       callback: (PushConfiguration?, GamebaseException?) -> Unit)

    fun registerToken(activity: Activity,
                      pushConfiguration: PushConfiguration,
                      callback: (GamebaseException?) -> Unit)

    fun unregisterToken(activity: Activity,
                        callback: (String?, GamebaseException?) -> Unit)
}
