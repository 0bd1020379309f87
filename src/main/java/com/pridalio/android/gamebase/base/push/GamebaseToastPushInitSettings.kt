/*
 * Holds the app key and zone type that a push provider's initialize call receives, and prints both
 * in toString.
 */
package com.pridalio.android.gamebase.base.push

import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseToastPushInitSettings(val appKey: String, val zoneType: String) : ValueObject() {
    override fun toString(): String {
        return "GamebaseToastPushInitSettings(appKey=$appKey, zoneType=$zoneType)"
    }
}
