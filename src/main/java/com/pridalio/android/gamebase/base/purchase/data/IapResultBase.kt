package com.pridalio.android.gamebase.base.purchase.data

/**
 * Code, message and cause shared by IapResult and IapPurchaseResult.
 */
interface IapResultBase {
    val code: Int
    val message: String
    val cause: Throwable?
}
