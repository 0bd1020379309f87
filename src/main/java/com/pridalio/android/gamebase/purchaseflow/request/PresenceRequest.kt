/*
 * Base request for the presence server API. The constructor passes the API id and base info up to
 * ServerRequest, then fills in the user header and the app and client parameters, followed by
 * device details from GamebaseSystemInfo. Subclasses such as CompletePurchaseRequest add their own
 * parameters, because their init blocks run after this one.
 */
package com.pridalio.android.gamebase.purchaseflow.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.analytics.presence.RequestBaseInfo
import com.pridalio.android.gamebase.response.ServerRequest

open class PresenceRequest constructor(apiId: String, baseInfo: RequestBaseInfo)
    : ServerRequest("presence", apiId, baseInfo.serverApiVersion, baseInfo.appId, baseInfo.extraId, 5) {

    init {
        // userId is sent as a header and profileId as the idPCode parameter, and each is skipped
        // when null.
        baseInfo.userId?.let {
            putHeader("userId", it)
        }

        baseInfo.profileId?.let {
            putParameter("idPCode", it)
        }

        putParameter("appId", baseInfo.appId)
        putParameter("clientVersion", baseInfo.clientVersion)

        // Reads the device model, OS code and the USIM and device country codes from the shared
        // GamebaseSystemInfo instance when the request is built.
        GamebaseSystemInfo.getInstance().apply {
            putParameter("deviceModel", deviceModel)
            putParameter("osCode", osCodeForGamebaseServer)
            putParameter("usimCountryCode", countryCodeOfUSIM)
            putParameter("deviceCountryCode", countryCodeOfDevice)
        }
    }

    companion object
}
