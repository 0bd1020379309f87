/*
 * A purchase callback with no arguments, invoked through onCancelled.
 */
package com.pridalio.android.gamebase.purchaseflow.callback

interface PurchaseCancelListener : PurchaseCallback {
    fun onCancelled()
}
