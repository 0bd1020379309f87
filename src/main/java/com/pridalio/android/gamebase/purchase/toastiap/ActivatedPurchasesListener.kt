/*
 * Adapts a ToastGbIap purchases-response listener to the Gamebase callback used by
 * PurchaseIAPAdapter.requestActivatedPurchases. Each response yields either converted receipts
 * with a null error, or a null list with a GamebaseException.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.purchase.toastiap.convert.toGamebaseException
import com.pridalio.android.gamebase.purchase.toastiap.convert.toPurchasableReceipt
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener
import com.pridalio.android.toastgb.iap.ToastGbIapResult

internal class ActivatedPurchasesListener (
    private val callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit
) : ToastGbIapPurchasesResponseListener {

    override fun onPurchasesResponse(
        resultStoreCode: String,
        result: ToastGbIapResult,
        activatedPurchases: MutableList<ToastGbIapPurchase>?
    ) {
        if (result.isSuccess) {
            Logger.d(TAG, "requestActivatedPurchases.onPurchasesResponse() is succeeded : $resultStoreCode, $activatedPurchases")
            // A null purchase list on success is passed on as null rather than an empty list, so
            // the callback can receive (null, null). Otherwise each purchase is converted in list
            // order.
            callback(activatedPurchases?.map { it.toPurchasableReceipt() }, null)
        } else {
            // TAG and DOMAIN match the adapter's own, so these failures are logged and raised as
            // coming from PurchaseIAPAdapter.
            val gbException = result.toGamebaseException(DOMAIN)
            Logger.w(TAG, "requestActivatedPurchases.onPurchasesResponse() is failed : $gbException")
            callback(null, gbException)
        }
    }

    companion object {
        private const val TAG = "PurchaseIAPAdapter"
        private const val DOMAIN = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter"
    }
}
