/*
 * Converts ToastGbIap SDK objects into Gamebase purchase types: products, purchases, purchase
 * results and errors. Each converter copies fields one for one. Two derived values come in on top:
 * a numeric item sequence parsed from the SDK's string sequence, and a Gamebase error code picked
 * from the SDK result code. The PurchasableItem and PurchasableReceipt converters go through the
 * IapProduct and IapPurchase types first, then use those types' own converters.
 */
package com.pridalio.android.gamebase.purchase.toastiap.convert

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.data.IapProduct
import com.pridalio.android.gamebase.base.purchase.data.IapPurchase
import com.pridalio.android.gamebase.base.purchase.data.IapPurchaseResult
import com.pridalio.android.toastgb.iap.ToastGbIapProduct
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult
import com.pridalio.android.toastgb.iap.ToastGbIapResult

/**
 * Parses the sequence string as a Long and falls back to -1 for any value that does not parse. For
 * example, "1024" gives 1024, while "", "abc" or a number beyond the Long range all give -1.
 */
internal fun String.toItemSeq(): Long {
    return toLongOrNull() ?: -1
}

/**
 * Wraps the SDK result as the cause of a Gamebase error. The SDK code, message and cause are kept
 * inside that cause under the domain "ToastGbIap". The outer error uses the caller's domain and a
 * mapped code: SDK code 1 becomes 4002, 60001 becomes 4004, and every other code, such as 500,
 * becomes 4201.
 */
internal fun ToastGbIapResult.toGamebaseException(domain: String): GamebaseException {
    // Maps ToastGbIap result codes to Gamebase error codes
    val gamebaseErrorCode = when (this.code) {
        1 -> 4002
        60001 -> 4004
        else -> 4201
    }
    val nativeException = GamebaseException("ToastGbIap", this.code, this.message, this.cause)
    return GamebaseError.newError(domain, gamebaseErrorCode, nativeException)
}

/**
 * The product sequence is passed twice: first as the raw string, and last as the number from
 * toItemSeq, which is -1 when the string does not parse.
 */
internal fun ToastGbIapProduct.toIapProduct(): IapProduct {
    return IapProduct(
        this.productSeq,
        this.productId,
        this.productName,
        this.productType,
        this.isActive,
        this.price,
        this.currency,
        this.localizedPrice,
        this.productSeq.toItemSeq()
    )
}

/**
 * The last argument is the numeric form of productSequence from toItemSeq, so a sequence that does
 * not parse reaches IapPurchase as -1.
 */
internal fun ToastGbIapPurchase.toIapPurchase(): IapPurchase {
    return IapPurchase(
        this.paymentId,
        this.paymentSequence,
        this.originalPaymentId,
        this.productId,
        this.productType,
        this.userId,
        this.price,
        this.priceCurrencyCode,
        this.accessToken,
        this.purchaseTime,
        this.expiryTime,
        this.purchaseType,
        this.productSequence.toItemSeq()
    )
}

/**
 * Copies code, message and cause unchanged; a null purchase stays null instead of being converted.
 */
internal fun ToastGbIapPurchaseResult.toGbIapPurchaseResult(): IapPurchaseResult {
    return IapPurchaseResult(
        this.code,
        this.message,
        this.cause,
        this.purchase?.toIapPurchase()
    )
}

/**
 * Two-step conversion: the SDK product becomes an IapProduct, and IapProduct's own converter then
 * builds the PurchasableItem.
 */
internal fun ToastGbIapProduct.toPurchasableItem(): PurchasableItem = this.toIapProduct().toPurchasableItem()

/**
 * Two-step conversion: the SDK purchase becomes an IapPurchase, and IapPurchase's own converter
 * then builds the PurchasableReceipt.
 */
internal fun ToastGbIapPurchase.toPurchasableReceipt(): PurchasableReceipt = this.toIapPurchase().toPurchasableReceipt()
