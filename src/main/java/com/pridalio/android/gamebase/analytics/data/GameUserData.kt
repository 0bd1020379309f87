/*
 * Holds a player's level plus optional channel, character and class ids, lets a newer record be
 * merged in, and flattens the set values into a map. mergeWith and toMap share one rule: a null or
 * empty id counts as absent. Such an id neither overwrites a stored id nor appears as a key, so an
 * incoming empty channelId leaves a stored one unchanged.
 */
package com.pridalio.android.gamebase.analytics.data

class GameUserData(
    @JvmField
    var userLevel: Int
) {
    companion object {
        private const val TAG = "GameUserData"
    }

    @JvmField
    var channelId: String? = null

    @JvmField
    var characterId: String? = null

    @JvmField
    var classId: String? = null

    fun mergeWith(userData: GameUserData) {
        // The level is copied every time, unlike the ids below.
        userLevel = userData.userLevel
        if (userData.channelId.isNullOrEmpty() == false) {
            channelId = userData.channelId
        }
        if (userData.characterId.isNullOrEmpty() == false) {
            characterId = userData.characterId
        }
        if (userData.classId.isNullOrEmpty() == false) {
            classId = userData.classId
        }
    }

    fun toMap(): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            put("userLevel", userLevel)
            channelId?.let {
                if (it.isNotEmpty())
                    put("channelId", it)
            }
            characterId?.let {
                if (it.isNotEmpty())
                    put("characterId", it)
            }
            classId?.let {
                if (it.isNotEmpty())
                    put("classId", it)
            }
        }
    }
}
