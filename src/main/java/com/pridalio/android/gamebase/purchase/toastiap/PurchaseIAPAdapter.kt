/*
 * Bridges Gamebase purchase calls to ToastGbIap. init registers the shared update forwarder,
 * builds the IAP configuration from the available stores and posts initialization to the UI
 * thread. Each request method first applies any extras cached for the store, then calls ToastGbIap
 * and converts its answer. purchase resolves a product ID before buying: it takes the caller's ID,
 * looks it up in itemSeqMap, or fetches product details, which rebuilds that map. The
 * processingPurchase flag refuses a new purchase while one is in flight.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import android.support.annotation.Keep
import com.pridalio.android.gamebase.base.BuildPhase
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.data.IapPurchaseUpdateListener
import com.pridalio.android.gamebase.purchase.toastiap.convert.toGamebaseException
import com.pridalio.android.gamebase.purchase.toastiap.convert.toItemSeq
import com.pridalio.android.gamebase.purchase.toastiap.convert.toPurchasableItem
import com.pridalio.android.gamebase.purchase.toastiap.convert.toPurchasableReceipt
import com.pridalio.android.toastgb.iap.ToastGbIap
import com.pridalio.android.toastgb.iap.ToastGbIapConfiguration
import com.pridalio.android.toastgb.iap.ToastGbIapProduct
import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResponseListener
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseUpdatedListener
import com.pridalio.android.toastgb.iap.ToastGbIapResult
import com.pridalio.android.toastgb.iap.ToastGbInProgressException
import com.pridalio.android.toastgb.iap.ToastGbServiceZone
import com.pridalio.android.toastgb.iap.ToastGbStoreCode
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * The type Purchase iap adapter.
 */
@Keep
class PurchaseIAPAdapter : GamebaseToastPurchasable {

    /**
     * Extra data keyed by store code. saveExtraDataCache merges into it, and setExtraData pushes
     * the entry for a store to ToastGbIap before each purchase or query.
     */
    private val cachedExtraData = HashMap<String, Map<String, Any>>()
    /**
     * True from the moment purchase accepts a request until its flow ends. Each shown exit of that
     * flow, whether success, failure or caught exception, sets it back to false.
     */
    private val processingPurchase = AtomicBoolean(false)
    /**
     * Maps item sequence numbers to store product IDs. It is filled only from successful
     * product-details responses and read by purchase through requestProductId.
     */
    private val itemSeqMap = ConcurrentHashMap<Long, String>()

    override fun init(gbIapConfiguration: GamebaseToastIapConfiguration) {
        Logger.d(TAG, "init($gbIapConfiguration)")

        // Updates reach Gamebase only once setPurchaseUpdateListener has stored a listener; until
        // then the forwarder drops them.
        ToastGbIap.setPurchaseUpdatedListener(toastPurchaseUpdateListener)

        // An alpha zone type maps to ALPHA and a beta one to BETA. Anything else, including an
        // unrecognized value, falls to REAL.
        val serviceZone =
            if (BuildPhase.isAlpha(gbIapConfiguration.zoneType)) ToastGbServiceZone.ALPHA
            else if (BuildPhase.isBeta(gbIapConfiguration.zoneType)) ToastGbServiceZone.BETA
            else ToastGbServiceZone.REAL

        val configBuilder
                = ToastGbIapConfiguration.newBuilder(gbIapConfiguration.activity.applicationContext)
                .setAppKey(gbIapConfiguration.appKey)
                .setServiceZone(serviceZone)

        // Stores whose Gamebase purchase class is not on the classpath are skipped without
        // logging, so a storeIdMap entry alone does not enable a store.
        gbIapConfiguration.storeIdMap.forEach { (key, value) ->
            if (isAvailableStore(key)) {
                configBuilder.addStore(key)

                when (key) {
                    "ONGATE" -> {
                        // Only ONGATE uses its map value, passed as the AppID extra. Other
                        // available stores are added with their value ignored.
                        configBuilder.setExtraData(key, hashMapOf<String, Any>("AppID" to value))
                    }
                    else -> {
                        // No implementation
                    }
                }
            }
        }

        // Initialization runs later on the UI thread, so init returns before ToastGbIap is ready,
        // and failures there are only logged.
        gbIapConfiguration.activity.runOnUiThread(InitializeRunnable(configBuilder, gbIapConfiguration))
    }

    /**
     * A store counts as available when its Gamebase purchase class loads. For a constant "ABC" the
     * class tried is com.pridalio.android.gamebase.purchase.abc.PurchaseAbc. The lookup reflects
     * again on every call, and storeCode is matched case-sensitively against the constant values.
     */
    private fun isAvailableStore(storeCode: String): Boolean {
        val storeCodeList = Utility.getStringFieldValues(ToastGbStoreCode::class.java.name, true)
        val availableStores = storeCodeList.filter {
            var classNameStoreCode = it.lowercase(Locale.US)
            val className = "com.pridalio.android.gamebase.purchase.$classNameStoreCode.Purchase${classNameStoreCode.capitalize()}"
            try {
                Class.forName(className)
                return@filter true
            } catch (t: ClassNotFoundException) {
                return@filter false
            }
        }
        return availableStores.contains(storeCode)
    }

    private fun isProcessingPurchase(): Boolean {
        return processingPurchase.get()
    }

    /**
     * Resolves the product ID through callback. A non-blank productId wins, so productId "gem"
     * with itemSeq 5 gives "gem". Otherwise itemSeq 5 is looked up in itemSeqMap, and product
     * details are fetched again only on a miss.
     */
    private fun requestProductId(activity: Activity, storeCode: String, itemSeq: Long?,
                                 productId: String?,
                                 itemSeqMap: Map<Long, String>,
                                 callback: (String?, GamebaseException?) -> Unit) {
        Logger.v(TAG, "requestProductId($storeCode, $itemSeq, $productId)")
        if (!productId.isNullOrBlank()) {
            callback(productId, null)
        } else if (itemSeq != null && itemSeq >= 1) {
            val valProductId = itemSeqMap[itemSeq]
            if (valProductId != null) {
                callback(valProductId, null)
            } else {
                // This request also clears and refills the shared itemSeqMap. The in-app list is
                // searched first. A match found only among subscriptions is reported as error code
                // 3, and so is no match at all.
                requestProductDetails(activity, storeCode) { inAppCatalogProductList, subscCatalogProductList, gamebaseException ->
                    if (gamebaseException != null) {
                        Logger.e(TAG, "PurchaseIAPAdapter.requestProductId() failed requestProductDetails : $gamebaseException")
                        callback(null, gamebaseException)
                    } else if (inAppCatalogProductList.orEmpty().firstOrNull { it.itemSeq == itemSeq }?.marketItemId?.let { callback(it, null); true } == true) {
                        // No implementation
                    } else if (subscCatalogProductList.orEmpty().firstOrNull { it.itemSeq == itemSeq }?.marketItemId?.let {
                            val msg = "PurchaseIAPAdapter.requestProductId() failed invalidProduct : $it"
                            Logger.e(TAG, msg)
                            callback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, msg))
                            true
                        } == true) {
                        // No implementation
                    } else {
                        val msg = "PurchaseIAPAdapter.requestProductId() failed productId is not exist : $itemSeq"
                        Logger.e(TAG, msg)
                        callback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, msg))
                    }
                }
            }
        } else {
            // Reached for a blank or null productId together with a null, zero or negative
            // itemSeq.
            callback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "productId == isNullOrBlank(), itemSeq < 1"))
        }
    }

    /**
     * Makes no ToastGbIap call for a store that has no cached extras.
     */
    private fun setExtraData(storeCode: String, dataMap: Map<String, Map<String, Any>>) {
        if (dataMap.containsKey(storeCode)) {
            ToastGbIap.setExtraData(storeCode, dataMap[storeCode])
        }
    }

    private fun setProcessingPurchase(set: Boolean) {
        processingPurchase.set(set)
    }

    override fun purchase(
        activity: Activity,
        storeCode: String,
        itemSeq: Long?,
        productId: String?,
        additionalInfo: Map<String, Any>?,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "purchase($storeCode, ${itemSeq ?: productId})")

        // A second purchase while one is in flight is refused at once with code 4003, and the flag
        // stays set for the first purchase.
        if (isProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            val responseError = GamebaseError.newError(DOMAIN, 4003)
            callback(null, responseError)
            return
        }

        // Set before the asynchronous product lookup, so a request arriving during that lookup is
        // refused as well.
        setProcessingPurchase(true)

        requestProductId(activity, storeCode, itemSeq, productId, itemSeqMap) { valProductId, gamebaseException ->
            if (gamebaseException != null) {
                setProcessingPurchase(false)
                callback(null, gamebaseException)
                return@requestProductId
            }

            // A resolved ID can still be blank. Upstream, only the caller's productId is checked
            // for blankness; an itemSeqMap value or catalog marketItemId is checked only for null.
            if (valProductId.isNullOrBlank()) {
                setProcessingPurchase(false)
                val msg = "purchase.onPurchaseResponse() is failed : valProductId.isNullOrBlank"
                Logger.w(TAG, msg)
                callback(null, GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3,
                    msg
                ))
                return@requestProductId
            }

            // additionalInfo is serialized as a JSON object string for the payload. Without
            // additionalInfo the payload is null.
            val toastPurchaseFlowParams = ToastGbIapPurchaseFlowParams.newBuilder()
                .setProductId(valProductId)
                .setGamebasePayload(additionalInfo?.let { JSONObject(it).toString() })
                .build()

            val listener = object : ToastGbIapPurchaseResponseListener {
                override fun onPurchaseResponse(resultStoreCode: String, result: ToastGbIapResult, purchase: ToastGbIapPurchase?) {
                    // The flag is cleared before the result is examined, so the caller's callback
                    // can start the next purchase right away.
                    setProcessingPurchase(false)
                    if (result.isSuccess) {
                        Logger.d(TAG, "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $purchase")
                        callback(purchase?.toPurchasableReceipt(), null)
                    } else {
                        val gbException = result.toGamebaseException(DOMAIN)
                        Logger.w(TAG, "purchase.onPurchaseResponse() is failed : $gbException")
                        callback(null, gbException)
                    }
                }
            }

            try {
                // Applying extras inside the try means a RuntimeException from setExtraData is
                // also reported through callback, with the flag cleared.
                setExtraData(storeCode, cachedExtraData)
                ToastGbIap.purchase(activity, storeCode, toastPurchaseFlowParams, listener)
            } catch (e: ToastGbInProgressException) {
                // An in-progress error from ToastGbIap maps to the same code 4003 used for
                // overlapping requests above.
                setProcessingPurchase(false)
                callback(null, GamebaseError.newError(
                    DOMAIN,
                    4003,
                    e
                ))
            } catch (e: RuntimeException) {
                // Any other runtime failure becomes PURCHASE_EXTERNAL_LIBRARY_ERROR, wrapping the
                // original exception.
                setProcessingPurchase(false)
                callback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR, e))
            }
        }
    }

    /**
     * Cached extras for the store are applied first, then ActivatedPurchasesListener converts the
     * response for callback.
     */
    override fun requestActivatedPurchases(activity: Activity, storeCode: String, callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "requestActivatedPurchases($storeCode)")
        setExtraData(storeCode, cachedExtraData)
        ToastGbIap.requestActivatedPurchases(activity, storeCode, ActivatedPurchasesListener(callback))
    }

    /**
     * Follows the same order as requestActivatedPurchases: extras first, then the consumable query
     * with its own converting listener.
     */
    override fun requestConsumablePurchases(activity: Activity, storeCode: String, callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "requestConsumablePurchases($storeCode)")
        setExtraData(storeCode, cachedExtraData)
        ToastGbIap.requestConsumablePurchases(activity, storeCode, ConsumablePurchasesListener(callback))
    }

    override fun requestProductDetails(
        activity: Activity, storeCode: String,
        callback: (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "requestProductDetails($storeCode)")
        setExtraData(storeCode, cachedExtraData)
        ToastGbIap.requestProductDetails(activity, storeCode, object : ToastGbIapProductDetailsResponseListener {
            override fun onProductDetailsResponse(
                resultStoreCode: String,
                result: ToastGbIapResult,
                inAppCatalogProductList: MutableList<ToastGbIapProduct>?,
                subscCatalogProductList: MutableList<ToastGbIapProduct>?
            ) {
                if (result.isSuccess) {
                    Logger.d(TAG, "requestProductDetails.onProductDetailsResponse() is succeeded : $resultStoreCode, $inAppCatalogProductList, $subscCatalogProductList")
                    // Cleared before refilling, so the map holds only the latest successful
                    // catalog for the store asked last. A failed response leaves the previous map
                    // untouched.
                    itemSeqMap.clear()
                    inAppCatalogProductList?.forEach { itemSeqMap[it.productSeq.toItemSeq()] = it.productId }
                    // Subscription entries share the map and overwrite any in-app entry with the
                    // same sequence number.
                    subscCatalogProductList?.forEach { itemSeqMap[it.productSeq.toItemSeq()] = it.productId }
                    callback(
                        inAppCatalogProductList?.map { it.toPurchasableItem() },
                        subscCatalogProductList?.map { it.toPurchasableItem() },
                        null
                    )
                } else {
                    val gbException = result.toGamebaseException(DOMAIN)
                    Logger.w(TAG, "requestProductDetails.onProductDetailsResponse() is failed : $gbException")
                    callback(null, null, gbException)
                }
            }
        })
    }

    override fun saveExtraDataCache(storeCode: String, extras: Map<String, Any>) {
        Logger.d(TAG, "saveExtraDataCache($storeCode, $extras)")

        // Merges into the store's extras instead of replacing them: existing {a=1} plus extras
        // {a=2, b=3} gives {a=2, b=3}. A copy is updated and then stored back.
        val savedExtraData = cachedExtraData[storeCode]?.toMutableMap() ?: mutableMapOf()
        savedExtraData.putAll(extras)

        cachedExtraData[storeCode] = savedExtraData
    }

    override fun setPurchaseUpdateListener(updatedListener: IapPurchaseUpdateListener?) {
        Logger.d(TAG, "setPurchaseUpdateListener()")
        // Held in the companion object, so one listener is shared by every adapter instance.
        // Passing null stops forwarding.
        gbPurchaseUpdateListener.set(updatedListener)
    }

    companion object {
        private const val TAG = "PurchaseIAPAdapter"
        private const val DOMAIN = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter"

        /**
         * Read by PurchaseUpdateForwarder on each update. An AtomicReference lets it be replaced
         * from any thread.
         */
        internal val gbPurchaseUpdateListener = AtomicReference<IapPurchaseUpdateListener?>()
        private val toastPurchaseUpdateListener: ToastGbIapPurchaseUpdatedListener = PurchaseUpdateForwarder
    }
}
