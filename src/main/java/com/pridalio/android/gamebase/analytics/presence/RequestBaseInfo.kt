/*
 * Bundles app and version values with settable ids that presence requests read.
 */
package com.pridalio.android.gamebase.analytics.presence

data class RequestBaseInfo(
    val appId: String,
    val clientVersion: String,
    val serverApiVersion: String
) {
    var extraId: String? = null
    var userId: String? = null
    var profileId: String? = null
}
