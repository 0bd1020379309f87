/*
 * Builds a presence request with the API id completePurchase. It adds the payment sequence as
 * paySeq and, when user data is given, that data's map as userMetaData.
 */
package com.pridalio.android.gamebase.purchaseflow.request

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.presence.RequestBaseInfo

class CompletePurchaseRequest constructor(paymentSeq: String, data: GameUserData?, baseInfo: RequestBaseInfo)
    : PresenceRequest("completePurchase", baseInfo) {

    init {
        // Null data leaves userMetaData out of the request entirely.
        data?.let {
            putParameter("userMetaData", it.toMap())
        }

        putParameter("paySeq", paymentSeq)
    }

    companion object
}
