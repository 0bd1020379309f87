/*
 * Builds a presence server request from RequestBaseInfo. Version, app and extra ids go to the base
 * constructor, then userId is added as a parameter only when non-empty, and appId is always added
 * as a header.
 */
package com.pridalio.android.gamebase.analytics.presence

import com.pridalio.android.gamebase.response.ServerRequest

/**
 * Presence requests pass 5 as the final ServerRequest argument.
 */
internal open class PresenceRequest(apiId: String, baseInfo: RequestBaseInfo) : ServerRequest(
    "presence",
    apiId,
    baseInfo.serverApiVersion,
    baseInfo.appId,
    baseInfo.extraId,
    5
) {
    companion object {}

    init {
        val userId = baseInfo.userId
        val appId = baseInfo.appId

        if (userId.isNullOrEmpty() == false)
            putParameter("userId", userId)

        putHeader("appId", appId)
    }
}
