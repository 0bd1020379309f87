package com.pridalio.android.gamebase.analytics.presence

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData

/**
 * Sends a level-up (level and time) with the user data it changed as presence "setLevelUpData".
 */
internal class LevelUpDataRequest(levelUpData: LevelUpData, data: GameUserData, baseInfo: RequestBaseInfo) :
    PresenceRequest("setLevelUpData", baseInfo) {

    init {
        putParameter("userMetaData", data.toMap())
        for ((key, value) in levelUpData.toMap()) {
            putParameter(key, value)
        }
    }
}
