/*
 * Contract for a store purchase backend, set up once from a configuration, then used to list
 * products, run purchases and query receipts. Results come back through callbacks that pass
 * nullable data alongside a nullable GamebaseException, while receipt updates go to the listener
 * given to setPurchaseUpdateListener.
 */
package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import android.support.annotation.Keep

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.data.IapPurchaseUpdateListener

@Keep
interface GamebaseToastPurchasable {

    fun init(gbIapConfiguration: GamebaseToastIapConfiguration): Unit

    fun setPurchaseUpdateListener(updatedListener: IapPurchaseUpdateListener?): Unit

    /**
     * The callback delivers two separate nullable item lists plus a nullable error.
     */
    fun requestProductDetails(activity: Activity, storeCode: String,
                              callback: (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit): Unit

    /**
     * @param productId Product ID to purchase.
     * @param itemSeq Item sequence to purchase.
     * @param additionalInfo Additional information for the purchase.
     */
    fun purchase(activity: Activity, storeCode: String,
                 itemSeq: Long?, productId: String?, additionalInfo: Map<String, Any>?,
                 callback: (PurchasableReceipt?, GamebaseException?) -> Unit): Unit

    /**
     * Activated and consumable purchases are queried through separate calls, each returning a
     * nullable receipt list.
     */
    fun requestActivatedPurchases(activity: Activity, storeCode: String,
                                  callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit): Unit

    fun requestConsumablePurchases(activity: Activity, storeCode: String,
                                   callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit): Unit

    /**
     * Takes no callback, so nothing about the cache write is reported back.
     */
    fun saveExtraDataCache(storeCode: String, extras: Map<String, Any>): Unit
}
