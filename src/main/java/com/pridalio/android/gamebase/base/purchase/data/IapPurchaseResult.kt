/*
 * Couples a result code, message and optional cause, through IapResultBase, with a purchase that
 * may be null.
 */
package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject

data class IapPurchaseResult(
    override val code: Int,
    override val message: String,
    override val cause: Throwable?,
    val purchase: IapPurchase?
) : ValueObject(), IapResultBase {

    /**
     * Copies code, message and cause from an IapResult, but needs a non-null purchase.
     */
    constructor(iapResult: IapResult, purchase: IapPurchase) : this(
        iapResult.code,
        iapResult.message,
        iapResult.cause,
        purchase
    )
}
