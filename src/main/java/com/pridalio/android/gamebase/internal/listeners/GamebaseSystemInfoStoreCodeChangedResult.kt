/*
 * Carries a store-code change: the current code, which may be null, and the new one.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseSystemInfoStoreCodeChangedResult(
    val currStoreCode: String?,
    val newStoreCode: String
) : ValueObject()
