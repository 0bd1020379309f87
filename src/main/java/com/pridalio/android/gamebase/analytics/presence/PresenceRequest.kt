package com.pridalio.android.gamebase.analytics.presence

import com.pridalio.android.gamebase.response.ApiRequest

/**
 * Presence requests pass 5 as the final ApiRequest argument.
 */
internal open class PresenceRequest(apiId: String, baseInfo: AnalyticsRequestBaseInfo) : ApiRequest(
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

        // userId is sent only when non-empty, but appId always goes in a header.
        if (userId.isNullOrEmpty() == false)
            putParameter("userId", userId)

        putHeader("appId", appId)
    }
}
