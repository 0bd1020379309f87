/*
 * Wraps a store purchasable obtained from PurchaseProvider and exposes product queries, purchases
 * and receipt lookups that each first pass checkError. checkError re-runs PurchaseInitializer
 * through prepare and turns a failed preparation into error code 2 when not logged in, otherwise
 * code 1. Purchase results go to every matching registered PurchaseCallback before the caller's
 * callback receives them. Auth token updates refresh the login flag, prepare again and store
 * per-provider user IDs. System info updates replace storeCode, which later requests use. Purchase
 * updates that the purchasable pushes are forwarded to purchaseUpdateListener.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.auth.listeners.AuthCallbackAdapter
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ProviderNotFoundException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider
import com.pridalio.android.gamebase.base.purchase.data.IapPurchaseResult
import com.pridalio.android.gamebase.base.purchase.data.IapPurchaseUpdateListener
import com.pridalio.android.gamebase.internal.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult
import com.pridalio.android.gamebase.internal.listeners.LaunchingInfoListener
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.purchaseflow.PurchaseInitializer
import com.pridalio.android.gamebase.purchaseflow.callback.PurchaseCallback
import com.pridalio.android.gamebase.purchaseflow.callback.PurchaseCancelListener
import com.pridalio.android.gamebase.purchaseflow.callback.PurchaseDoneListener
import com.pridalio.android.gamebase.purchaseflow.callback.PurchaseFailedListener
import com.pridalio.android.gamebase.purchaseflow.callback.PurchasedListener
import java.util.concurrent.CopyOnWriteArraySet

internal class ToastIapManager(
    activity: Activity,
    gbIapConfiguration: GamebaseToastIapConfiguration,
) : BaseLaunchingInfoListener(), LaunchingInfoListener, AuthCallbackAdapter {
    companion object {
        private val TAG: String = "GamebaseToastIap"
        private val className: String = "com.pridalio.android.gamebase.toastiap.GamebaseToastIap"

        /**
         * Computed on each read, so it tracks the current session: a null, empty or
         * whitespace-only user ID counts as logged out.
         */
        private val isLogin: Boolean
            get() {
                val userId: String? = Gamebase.getUserID()
                return !userId.isNullOrBlank()
            }

        /**
         * Sets the product purchase event listener.
         *
         * @param listener The listener that is called when a purchase is updated
         */
        @JvmStatic
        fun setPurchaseUpdateListener(instance: ToastIapManager?, listener: IapPurchaseUpdateListener) {
            if (instance == null) return

            // Stored before prepare runs, so the forwarding listener installed in init can already
            // see it when a pushed update arrives.
            instance.purchaseUpdateListener = listener

            instance.state.isSetUpdatedListener = true

            // Prepares with isLogin false regardless of the session; requests later prepare again
            // with true through checkError.
            instance.prepare(false)

            // When no user is logged in, a warning is logged and every registered
            // PurchaseDoneListener gets onDone.
            if (!isLogin) {
                Logger.w(TAG, "It is recommended that the 'setPurchaseUpdateListener' function be called after login.")
                instance.flushPending()
            }
        }
    }

    /**
     * The product purchase event listener.
     *
     * The listener can be registered using [setPurchaseUpdateListener].
     */
    private var purchaseUpdateListener: IapPurchaseUpdateListener? = null

    /**
     * The store code starts from the configuration and changes only through onSystemInfoUpdate or
     * a direct assignment.
     */
    var storeCode: String = gbIapConfiguration.storeCode

    /**
     * Kept as a field because prepare, purchase and onAuthTokenUpdated need the appKey, storeIdMap
     * and the whole configuration after construction.
     */
    private val gbIapConfiguration = gbIapConfiguration

    // 초기 상태 정보.
    private val state: PurchaseInitializer = PurchaseInitializer()

    // PurchaseProvider에서 Purchasable 구현체를 가져옴
    private var toastPurchasable: GamebaseToastPurchasable? = null

    /**
     * The set of all registered purchase callback listeners.
     */
    private val listeners = CopyOnWriteArraySet<PurchaseCallback>()

    /**
     * If the provider throws ProviderNotFoundException, toastPurchasable stays null and
     * state.hasToastPurchasable stays false; later request methods then skip the store call
     * through their safe calls.
     */
    init {
        Logger.d(TAG, "GamebaseToastIap.init($gbIapConfiguration)")

        try {
            toastPurchasable = PurchaseProvider.newToastPurchasable()?.also {
                it.setPurchaseUpdateListener(
                    object : IapPurchaseUpdateListener {
                        override fun onPurchaseUpdated(
                            storeCode: String,
                            purchaseResult: IapPurchaseResult,
                        ) {
                            Logger.d(TAG, "onPurchaseUpdated($storeCode, $purchaseResult)")
                            // The listener is read when each update arrives, not captured at
                            // construction, so one registered after init still receives later
                            // updates.
                            purchaseUpdateListener?.onPurchaseUpdated(storeCode, purchaseResult)

                            if (purchaseUpdateListener == null) {
                                Logger.w(
                                    TAG,
                                    "You did not register 'PurchaseUpdatedListener' even though promotion payment was proceeded! StoreCode: $storeCode Result: $purchaseResult",
                                )
                                refreshListeners()
                            }
                        }
                    },
                )
            }

            state.hasToastPurchasable = true
        } catch (e: ProviderNotFoundException) {
            // The Toast purchase provider is not available.
        }
    }

    /**
     * Returns null when ready. The login branch reads state.isLogin, which only onAuthTokenUpdated
     * sets, not the live companion isLogin.
     */
    private fun checkError(state: PurchaseInitializer): GamebaseException? {
        if (!prepare(true)) {
            return if (!state.isLogin) {
                Logger.w(TAG, "Not logged in.")
                GamebaseError.newError(className, 2)
            } else {
                Logger.w(TAG, "not initialized!")
                GamebaseError.newError(className, 1)
            }
        }

        return null
    }

    /**
     * Returns the initializer's isInitializedOnce, so one successful initialization keeps later
     * calls reporting ready even if this call does not re-initialize.
     */
    private fun prepare(isLogin: Boolean): Boolean {
        // Purchasable 구현체를 초기화
        state.initializePurchasable(
            toastPurchasable,
            gbIapConfiguration,
            isLogin,
        )
        return state.isInitializedOnce
    }

    private fun notifyListeners(
        appKey: String,
        storeCode: String,
        itemSeq: Long?,
        productId: String?,
        receipt: PurchasableReceipt?,
        error: GamebaseException?,
    ) {
        // Purchased listeners are called only on success and only when a receipt is present; a
        // success with a null receipt reaches none of them.
        if (Gamebase.isSuccess(error)) {
            listeners.filterIsInstance<PurchasedListener>().forEach {
                receipt?.let { nnReceipt ->
                    it.onPurchased(storeCode, nnReceipt)
                }
            }
        }
        listeners.filterIsInstance<PurchaseFailedListener>().forEach {
            it.onPurchaseFailed(appKey, storeCode, itemSeq, productId, error)
        }
    }

    private fun flushPending() {
        // Iterates a snapshot of the copy-on-write set, so a listener may add or remove listeners
        // inside onDone without breaking the loop.
        listeners.filterIsInstance<PurchaseDoneListener>().forEach { it.onDone() }
    }

    private fun refreshListeners() {
        listeners.filterIsInstance<PurchaseCancelListener>().forEach { it.onCancelled() }
    }

    fun getProductDetails(
        activity: Activity,
        callback: GamebaseDataCallback<List<PurchasableItem>?>,
    ) {
        // When the check fails, the callback gets a null list and the error, and the store is not
        // contacted.
        val notReadyError = checkError(state)
        if (!Gamebase.isSuccess(notReadyError)) {
            callback.onCallback(null, notReadyError)
            return
        }

        // Only the first item list goes to the caller; globalItems is ignored here, unlike
        // getAllProductDetails. If toastPurchasable is null, the callback is never invoked.
        toastPurchasable?.requestProductDetails(activity, storeCode) { toastItems, globalItems, error ->
            callback.onCallback(toastItems, error)
        }
    }

    fun purchase(
        activity: Activity,
        itemSeq: Long?,
        productId: String?,
        payloadData: Map<String, Any>?,
        callback: GamebaseDataCallback<PurchasableReceipt?>,
    ) {
        val notReadyError = checkError(state)
        if (!Gamebase.isSuccess(notReadyError)) {
            callback.onCallback(null, notReadyError)
            return
        }

        // The completion lambda reads storeCode when the result arrives, so a store code change
        // during the purchase reaches the listeners and the callback with the new value.
        toastPurchasable?.purchase(
            activity,
            storeCode,
            itemSeq,
            productId,
            payloadData,
        ) { receipt, error ->
            notifyListeners(
                gbIapConfiguration.appKey,
                storeCode,
                itemSeq,
                productId,
                receipt,
                error,
            )
            // Listeners are notified before the caller's callback, so listener side effects
            // already happened when the caller sees the result.
            callback.onCallback(receipt, error)
        }
    }

    /**
     * Steps run in order: the login flag is refreshed first so the following prepare and later
     * checkError calls see the current session.
     */
    override fun onAuthTokenUpdated(authToken: AuthToken, providerName: String?) {
        // Track login state
        state.isLogin = isLogin

        // Re-configure purchasable
        prepare(false)

        // Save UserId to the meta data through saveExtraDataCache().
        gbIapConfiguration.storeIdMap.forEach {
            val gamebaseProviderName = it.key

            // When a gb iap provider is registered, execute saveExtraDataCache()
            val authProviderName = mapStoreId(gamebaseProviderName)
            // Skips store keys that have no mapping, and keys whose mapped name differs from a
            // non-null providerName. For example, key "ONGATE" maps to "ongame" and is saved when
            // providerName is "ongame" or null, but skipped for "redbean_cc".
            if (authProviderName == null || providerName != null && providerName != authProviderName) {
                return@forEach
            }

            toastPurchasable?.saveExtraDataCache(
                gamebaseProviderName,
                hashMapOf("UserID" to Gamebase.getAuthProviderUserID(authProviderName)),
            )
        }
    }

    /**
     * Only the two listed store keys map to auth provider names; every other key gives null, so
     * onAuthTokenUpdated saves no user ID for it.
     */
    private fun mapStoreId(gamebaseProviderName: String): String? {
        return when (gamebaseProviderName) {
            "REDBEANCC" -> "redbean_cc"
            "ONGATE" -> "ongame"
            else -> null
        }
    }

    fun addListener(listener: PurchaseCallback) {
        // The set ignores a listener that is already registered, so adding it twice still gives
        // one notification per event.
        listeners.add(listener)
    }

    fun removeListener(listener: PurchaseCallback) {
        listeners.remove(listener)
    }

    fun removeAllListeners() {
        listeners.clear()
    }

    fun getAllProductDetails(
        activity: Activity,
        callback: GamebaseDataCallback<List<PurchasableItem>?>,
    ) {
        val notReadyError = checkError(state)
        if (!Gamebase.isSuccess(notReadyError)) {
            callback.onCallback(null, notReadyError)
            return
        }

        // Null lists become empty, then both are joined and duplicates removed by equals, keeping
        // first occurrence: toast [A, B] and global [B, C] give [A, B, C]. On this path the list
        // passed to the caller is never null, even when an error is reported.
        toastPurchasable?.requestProductDetails(activity, storeCode) { toastItems, globalItems, error ->
            callback.onCallback((toastItems.orEmpty() + globalItems.orEmpty()).distinct(), error)
        }
    }

    fun getConsumablePurchases(activity: Activity, callback: GamebaseDataCallback<List<PurchasableReceipt>?>) {
        val notReadyError = checkError(state)
        if (!Gamebase.isSuccess(notReadyError)) {
            callback.onCallback(null, notReadyError)
            return
        }

        // Receipts and error from the store are passed through unchanged, with storeCode read at
        // request time.
        toastPurchasable?.requestConsumablePurchases(activity, storeCode) { receipts, error ->
            callback.onCallback(receipts, error)
        }
    }

    fun getActivatedPurchases(activity: Activity, callback: GamebaseDataCallback<List<PurchasableReceipt>?>) {
        val notReadyError = checkError(state)
        if (!Gamebase.isSuccess(notReadyError)) {
            callback.onCallback(null, notReadyError)
            return
        }

        toastPurchasable?.requestActivatedPurchases(activity, storeCode) { receipts, error ->
            callback.onCallback(receipts, error)
        }
    }

    fun retryTransactions(
        activity: Activity,
        callback: GamebaseDataCallback<PurchasableRetryTransactionResult?>,
    ) {
        val notReadyError = checkError(state)
        if (!Gamebase.isSuccess(notReadyError)) {
            callback.onCallback(null, notReadyError)
            return
        }

        // Always returns an empty result.
        PurchasableRetryTransactionResult().apply {
            successList = emptyList()
            failList = emptyList()
        }.also {
            callback.onCallback(it, null)
        }
    }

    override fun <T> onSystemInfoUpdate(value: T) {
        // Other system info values are ignored; only a store code change updates storeCode, and
        // requests already in flight are not restarted.
        if (value is GamebaseSystemInfoStoreCodeChangedResult) {
            storeCode = value.newStoreCode
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // do nothing
    }
}
