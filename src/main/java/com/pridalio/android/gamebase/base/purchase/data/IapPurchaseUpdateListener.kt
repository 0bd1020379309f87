package com.pridalio.android.gamebase.base.purchase.data

/**
 * Receives purchases that complete outside a purchase call (promotions, pending payments).
 */
interface IapPurchaseUpdateListener {
    fun onPurchaseUpdated(storeCode: String, purchaseResult: IapPurchaseResult)
}
