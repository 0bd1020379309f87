/*
 * Product lookup result for one store code, with valid and invalid products kept in separate
 * nullable lists.
 */
package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject

data class IapProductDetailsResponse(
        val storeCode: String,
        val products: List<IapProduct>?,
        val invalidProducts: List<IapProduct>?
) : ValueObject()
