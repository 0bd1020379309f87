/*
 * Pairs a store code with a purchase list that may be null.
 */
package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject

data class IapPurchaseListResponse(
    val storeCode: String,
    val purchase: List<IapPurchase>?
) : ValueObject()
