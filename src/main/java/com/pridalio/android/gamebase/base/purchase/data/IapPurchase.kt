/*
 * Holds one in-app purchase record and turns it into a PurchasableReceipt by copying six of its
 * fields onto a new receipt.
 */
package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

data class IapPurchase(
    val paymentId: String?,
    val paymentSequence: String,
    val originalPaymentId: String?,
    val productId: String,
    val productType: String,
    val userId: String,
    val price: Float,
    val priceCurrencyCode: String,
    val accessToken: String?,
    val purchaseTime: Long,
    val expiryTime: Long,
    val purchaseType: String?,
    val itemSeq: Long
) : ValueObject()  {

    fun toPurchasableReceipt(): PurchasableReceipt {
        return PurchasableReceipt().apply {
            // Inside apply, bare names refer to the receipt, so this@IapPurchase is needed to read
            // the purchase's own same-named values.
            this.itemSeq = this@IapPurchase.itemSeq
            price = this@IapPurchase.price
            currency = this@IapPurchase.priceCurrencyCode
            paymentSeq = this@IapPurchase.paymentSequence
            // The accessToken may be null and is passed on as the purchaseToken; userId,
            // purchaseTime and expiryTime are not set by this conversion.
            purchaseToken = this@IapPurchase.accessToken
            marketItemId = this@IapPurchase.productId
        }
    }
}
