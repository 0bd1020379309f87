/*
 * Store product record that converts itself into the PurchasableItem type handed to callers of the
 * purchase interface.
 */
package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

data class IapProduct(
        val productSeq: String,
        val productId: String,
        val productName: String?,
        val productType: String,
        val isActive: Boolean, // 상품 판매 가능 확인 여부
        val price: Float,
        val currency: String?,
        val localizedPrice: String?, // 현지화된 가격
        val itemSeq: Long
) : ValueObject() {

    /**
     * Copies only the item sequence, price, currency, name and store product ID. productSeq,
     * productType, isActive and localizedPrice are dropped, so an inactive product converts the
     * same as an active one.
     */
    fun toPurchasableItem(): PurchasableItem {
        val purchasableItem = PurchasableItem()
        purchasableItem.itemSeq = itemSeq
        purchasableItem.price = price
        purchasableItem.currency = currency
        purchasableItem.itemName = productName
        purchasableItem.marketItemId = productId
        return purchasableItem
    }
}
