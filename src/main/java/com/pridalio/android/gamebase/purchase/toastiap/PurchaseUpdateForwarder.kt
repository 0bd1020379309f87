/*
 * Relays ToastGbIap purchase updates to the Gamebase listener stored in PurchaseIAPAdapter,
 * converting each result first. With no listener set, the update is dropped without conversion.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import com.pridalio.android.gamebase.purchase.toastiap.convert.toGbIapPurchaseResult
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseUpdatedListener

internal object PurchaseUpdateForwarder : ToastGbIapPurchaseUpdatedListener {
    override fun onPurchaseUpdated(storeCode: String, purchaseResult: ToastGbIapPurchaseResult) {
        PurchaseIAPAdapter.gbPurchaseUpdateListener.get()?.onPurchaseUpdated(storeCode, purchaseResult.toGbIapPurchaseResult())
    }
}
