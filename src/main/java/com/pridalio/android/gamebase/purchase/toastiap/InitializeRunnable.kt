/*
 * Wraps ToastGbIap initialization in a Runnable so that PurchaseIAPAdapter.init can post it to the
 * UI thread. The configuration is built only when run executes, and any exception is logged and
 * swallowed rather than rethrown.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.toastgb.iap.ToastGbIap
import com.pridalio.android.toastgb.iap.ToastGbIapConfiguration

internal class InitializeRunnable (
    private val builder: ToastGbIapConfiguration.Builder,
    private val configuration: GamebaseToastIapConfiguration
) : Runnable {

    override fun run() {
        Logger.v(TAG, "ToastGbIap.initialize()")
        try {
            ToastGbIap.initialize(builder.build())
        } catch (e: Exception) {
            // A null or empty app key gets the setup hint instead of a stack trace, since that is
            // the case the hint describes.
            if (configuration.appKey.isNullOrEmpty()) {
                Logger.e(TAG, HELP_MESSAGE_IAP_INITIALIZE)
            } else {
                e.printStackTrace()
                Logger.e(TAG, "Exception from ToastGbIap.initialize() : ${e.message}")
            }
        }
    }

    companion object {
        private const val TAG = "PurchaseIAPAdapter"
        private const val HELP_MESSAGE_IAP_INITIALIZE
                = "The app key of the IAP is null. Activate '[Mobile Service] > [IAP]' from TOAST Console."
    }
}
