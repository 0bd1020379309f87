/*
 * A purchase callback with no arguments, invoked through onDone.
 */
package com.pridalio.android.gamebase.purchaseflow.callback

interface PurchaseDoneListener : PurchaseCallback {
    fun onDone()
}
