/*
 * Makes sure a purchase provider is initialized at most once, and only after flags set by callers
 * show that the provider exists and the user is logged in. initializePurchasable checks
 * canInitialize, calls init and then records that init has run.
 */
package com.pridalio.android.gamebase.purchaseflow

import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable

data class PurchaseInitializer constructor(
        var hasToastPurchasable: Boolean = false,
        var isLogin: Boolean = false,
        var isSetUpdatedListener: Boolean = false,
        var isInitializedOnce: Boolean = false
) {
    /**
     * True only when a provider is present, the user is logged in and init has not yet run. For
     * example, flags true, true and false give true, and any later call gives false.
     */
    fun canInitialize(forceInit: Boolean = false): Boolean {
        return hasToastPurchasable && isLogin && !isInitializedOnce
    }

    fun initializePurchasable(purchasable: GamebaseToastPurchasable?,
                              gbConfiguration: GamebaseToastIapConfiguration,
                              forceInit: Boolean = false) {
        if (canInitialize(forceInit)) {
            purchasable?.init(gbConfiguration)
            // Set even when purchasable is null, so later calls skip init until the flag is reset.
            isInitializedOnce = true
        }
    }

    override fun toString(): String {
        return "GamebaseToastPurchaseInitializer(hasToastPurchasable=$hasToastPurchasable, isLogin=$isLogin, isSetUpdatedListener=$isSetUpdatedListener, isInitializedOnce=$isInitializedOnce)"
    }
}
