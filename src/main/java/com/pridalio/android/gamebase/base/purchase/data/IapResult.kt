/*
 * Carries a result code, message and optional cause through IapResultBase, with no purchase
 * attached.
 */
package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject

data class IapResult(
    override val code: Int,
    override val message: String,
    override val cause: Throwable?,
) : ValueObject(), IapResultBase
