/*
 * Carries a level and the time it was reached, warns at construction when the time is negative,
 * and renders both as a two-key map that toString reuses.
 */
package com.pridalio.android.gamebase.analytics.data

import com.pridalio.android.gamebase.base.log.Logger

class LevelUpData(
    var userLevel: Int,
    var levelUpTime: Long
) {
    companion object {
        private const val TAG = "LevelUpData"
    }

    init {
        if (levelUpTime < 0) {
            Logger.w(TAG, "levelUpTime should be positive value.")
        }
    }

    fun toMap(): Map<String, Any> {
        return mapOf(
            "userLevel" to userLevel,
            "levelUp" to levelUpTime
        )
    }

    override fun toString() : String {
        var message = ""

        message += this.toMap().toString()

        return message
    }
}
