package com.pridalio.android.gamebase.analytics.presence

import com.pridalio.android.gamebase.analytics.data.GameUserData

/**
 * Sends the game's user data (level, channel, character, class) as presence "setGameUserData".
 */
internal class GameUserDataRequest(data: GameUserData, baseInfo: RequestBaseInfo) :
    PresenceRequest("setGameUserData", baseInfo) {

    init {
        putParameter("userMetaData", data.toMap())
    }
}
