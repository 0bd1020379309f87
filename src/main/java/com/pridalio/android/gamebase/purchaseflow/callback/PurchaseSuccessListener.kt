/*
 * Reports a purchase with a non-null transaction id and receipt.
 */
package com.pridalio.android.gamebase.purchaseflow.callback

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

interface PurchaseSuccessListener : PurchaseCallback {
    fun onPurchased(purchaseTransactionId: String, receipt: PurchasableReceipt)
}
