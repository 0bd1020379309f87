/*
 * Reports a failed purchase. Every argument is nullable, so the transaction id, product id, order
 * id, ticket token or exception may each be absent, and implementations must check for null.
 */
package com.pridalio.android.gamebase.purchaseflow.callback

import com.pridalio.android.gamebase.base.GamebaseException

interface PurchaseFailedListener : PurchaseCallback {
    fun onPurchaseFailed(purchaseTransactionId: String?,
                         productId: String?,
                         gamebaseOrderId: Long?,
                         gamebaseTicketToken: String?,
                         gamebaseException: GamebaseException?)
}
