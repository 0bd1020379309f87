/*
 * Sends game analytics (user data, level-ups and purchase completions) to a server through the
 * shared GamebaseWebSocketManager. initialize must run first, because it builds the
 * RequestBaseInfo that every request carries. Auth token updates then fill in the user id, access
 * token and profile id. setGameUserData and setLevelUpData build up one cached GameUserData across
 * calls, and completePurchase sends whatever is cached at that moment. Each request's response
 * goes through ForwardingResultCallback into a ResultCallback subclass, which only logs the
 * outcome.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.analytics.presence.GameUserDataRequest
import com.pridalio.android.gamebase.analytics.presence.LevelUpDataRequest
import com.pridalio.android.gamebase.analytics.presence.RequestBaseInfo
import com.pridalio.android.gamebase.auth.callback.AuthCallbackAdapter
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.websocket.BaseWebSocket
import com.pridalio.android.gamebase.internal.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.purchaseflow.callback.PurchaseSuccessListener
import com.pridalio.android.gamebase.purchaseflow.callback.PurchasedListener
import com.pridalio.android.gamebase.purchaseflow.request.CompletePurchaseRequest
import com.pridalio.android.gamebase.response.ResponseCallback
import com.pridalio.android.gamebase.response.ServerResponse
import com.pridalio.android.gamebase.response.WebSocketRequest

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.JvmField

/**
 * Gamebase Analytics Manager.
 */
internal class GamebaseAnalyticsManager(private val gamebaseWebSocket: GamebaseWebSocketManager) :
    BaseLaunchingInfoListener(), AuthCallbackAdapter, PurchasedListener, PurchaseSuccessListener {

    //region field
    private lateinit var baseInfo: RequestBaseInfo
    /**
     * Cached user data for the current user. It stays null until the first setGameUserData or
     * setLevelUpData call after login, and it is cleared when a token for a different user id
     * arrives.
     */
    private var gameUserData: GameUserData? = null

    /**
     * Every public entry point and onAuthTokenUpdate check this flag first. baseInfo is lateinit,
     * so reading it before initialize would throw UninitializedPropertyAccessException.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Tells mergeUserData and updateUserLevel whether to replace gameUserData or change it in
     * place; getAndSet reads and flips the flag in one atomic step.
     */
    private val hasUserData = AtomicBoolean(false)

    /**
     * Each request kind reports through one shared instance. When a precondition fails, onResult
     * is called directly with a null response and no socket request is made.
     */
    @JvmField
    val setGameUserDataCallback: ResultCallback = SetGameUserDataCallback()

    @JvmField
    val setLevelUpDataCallback: ResultCallback = SetLevelUpDataCallback()

    @JvmField
    val completePurchaseCallback: ResultCallback = PurchaseCompleteCallback()
    //endregion

    //region override method
    override fun onAuthTokenUpdate(authToken: AuthToken, profileId: String?) {
        // Token updates that arrive before initialize are dropped, not queued, so baseInfo.userId
        // stays unset until the next update after initialize.
        if (!initialized.get()) return

        // 계정이 변경된 경우 기존 user data를 재사용하지 않도록 한다.
        if (baseInfo.userId.isNullOrEmpty() == false) {
            // Example: baseInfo.userId is "A" and the new token is for "B", so the cache is
            // cleared and B's next setLevelUpData starts from a fresh GameUserData. A null or
            // empty previous id, or the same id, keeps the cache.
            if (authToken.userId != baseInfo.userId) {
                gameUserData = null
                hasUserData.set(false)
            }
        }

        // These fields are overwritten on every update after initialize, and the access token is
        // stored as extraId.
        baseInfo.userId = authToken.userId
        baseInfo.extraId = authToken.accessToken
        baseInfo.profileId = profileId
    }

    /**
     * The purchase listener path forwards the receipt's paymentSeq and goes through the same
     * checks as a direct call.
     */
    override fun onPurchased(storeCode: String, purchaseReceipt: PurchasableReceipt) {
        completePurchase(storeCode, purchaseReceipt.paymentSeq)
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // Launching info is not used by analytics.
    }
    //endregion

    //region method
    fun initialize(configuration: GamebaseConfiguration) {
        val appId = configuration.appId
        val appVersion = configuration.appVersion
        val serverApiVersion = configuration.serverApiVersion

        // A repeated initialize is only logged. baseInfo is rebuilt below, which discards the user
        // id, extraId and profileId until the next onAuthTokenUpdate.
        if (!initialized.compareAndSet(false, true)) {
            Logger.d(TAG, "GamebaseAnalytics was already initialized. Initialize again.")
        }

        baseInfo = RequestBaseInfo(appId, appVersion, serverApiVersion)
    }

    fun setGameUserData(userData: GameUserData) {
        Logger.d(TAG, "setGameUserData called.")
        if (!initialized.get()) {
            val exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_INITIALIZED)
            setGameUserDataCallback.onResult(null, exception)
            return
        }
        // Only a null userId is rejected here; an empty string passes.
        if (baseInfo.userId == null) {
            val exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_LOGGED_IN)
            setGameUserDataCallback.onResult(null, exception)
            return
        }

        // Merging runs before the request is built so that gameUserData is non-null at the !!
        // below.
        mergeUserData(userData)
        sendRequest(GameUserDataRequest(gameUserData!!, baseInfo), setGameUserDataCallback)
    }

    fun setLevelUpData(levelUpData: LevelUpData) {
        Logger.d(TAG, "setLevelUpData called.")
        if (!initialized.get()) {
            val exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_INITIALIZED)
            setLevelUpDataCallback.onResult(null, exception)
            return
        }
        if (baseInfo.userId == null) {
            val exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_LOGGED_IN)
            setLevelUpDataCallback.onResult(null, exception)
            return
        }

        // updateUserLevel creates gameUserData when none is cached, so the !! below holds even if
        // setGameUserData was never called.
        updateUserLevel(levelUpData)
        sendRequest(
            LevelUpDataRequest(
                levelUpData,
                gameUserData!!,
                baseInfo
            ),
            setLevelUpDataCallback
        )
    }

    fun completePurchase(storeCode: String, paymentSeq: String) {
        Logger.d(TAG, "completePurchase called.($storeCode)")
        if (!initialized.get()) {
            val exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_INITIALIZED)
            completePurchaseCallback.onResult(null, exception)
            return
        }
        if (baseInfo.userId == null) {
            val exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_LOGGED_IN)
            completePurchaseCallback.onResult(null, exception)
            return
        }

        // gameUserData is passed as it is and is null if no user data or level-up was set since
        // login or the last user change.
        sendRequest(
            CompletePurchaseRequest(
                paymentSeq,
                gameUserData,
                baseInfo
            ), completePurchaseCallback
        )
    }
    //endregion

    private fun sendRequest(request: WebSocketRequest, callback: ResponseCallback) {
        // Each request gets its own wrapper around the shared callback.
        gamebaseWebSocket.request(request, ForwardingResultCallback(callback))
    }

    private fun mergeUserData(userData: GameUserData) {
        // The first call stores the given instance; later calls merge the new values into it
        // through mergeWith.
        if (!hasUserData.getAndSet(true)) {
            gameUserData = userData
        } else {
            gameUserData!!.mergeWith(userData)
        }
    }

    private fun updateUserLevel(levelUpData: LevelUpData) {
        // Example: with nothing cached and level 5, a new GameUserData(5) is stored; with data
        // already cached, only its userLevel becomes 5 and its other fields are kept.
        if (!hasUserData.getAndSet(true)) {
            gameUserData = GameUserData(levelUpData.userLevel)
        } else {
            gameUserData!!.userLevel = levelUpData.userLevel
        }
    }

    /**
     * If the wrapped callback is null, the response is dropped without error.
     */
    private class ForwardingResultCallback(private val callback: ResponseCallback?) :
        ResponseCallback {
        override fun onResponse(
            webSocket: BaseWebSocket,
            serverResponse: ServerResponse?,
            exception: GamebaseException?
        ) {
            if (callback != null) {
                callback.onResponse(webSocket, serverResponse, exception)
            }
        }
    }

    /**
     * Turns onResponse into onResult, ignoring the webSocket argument.
     */
    abstract class ResultCallback : ResponseCallback {
        override fun onResponse(
            webSocket: BaseWebSocket,
            serverResponse: ServerResponse?,
            exception: GamebaseException?
        ) {
            onResult(serverResponse, exception)
        }

        abstract fun onResult(serverResponse: ServerResponse?, exception: GamebaseException?)
    }

    /**
     * Only logs. The exception and the unsuccessful response are checked separately, so both can
     * be logged for one call.
     */
    class SetGameUserDataCallback : ResultCallback() {
        override fun onResult(serverResponse: ServerResponse?, exception: GamebaseException?) {
            if (exception != null) {
                Logger.w(TAG, "RequestCompleteSetGameUserData is failed.")
                Logger.w(TAG, exception.toString())
            }
            if (serverResponse != null && !serverResponse.isSuccessful) {
                Logger.w(TAG, "RequestCompleteSetGameUserData is failed.")
                Logger.w(TAG, serverResponse.resultMessage)
            }
        }
    }

    /**
     * Logs the exception when present and the response's resultMessage under the condition below;
     * nothing is reported back to the caller of setLevelUpData.
     */
    class SetLevelUpDataCallback : ResultCallback() {
        override fun onResult(serverResponse: ServerResponse?, exception: GamebaseException?) {
            if (exception != null) {
                Logger.w(TAG, "RequestCompleteSetLevelUpData is failed.")
                Logger.w(TAG, exception.toString())
            }
            if (serverResponse != null && serverResponse.isSuccessful) {
                Logger.w(TAG, "RequestCompleteSetLevelUpData is failed.")
                Logger.w(TAG, serverResponse.resultMessage)
            }
        }
    }

    /**
     * Handles purchase-complete responses in the same log-only way; the caller of completePurchase
     * receives no result.
     */
    class PurchaseCompleteCallback : ResultCallback() {
        override fun onResult(serverResponse: ServerResponse?, exception: GamebaseException?) {
            if (exception != null) {
                Logger.w(TAG, "RequestCompleteSendPurchaseComplete is failed.")
                Logger.w(TAG, exception.toString())
            }
            if (serverResponse != null && serverResponse.isSuccessful) {
                Logger.w(TAG, "RequestCompleteSendPurchaseComplete is failed.")
                Logger.w(TAG, serverResponse.resultMessage)
            }
        }
    }

    /**
     * One tag is shared by the manager and its nested callbacks for every Logger call.
     */
    companion object {
        private const val TAG = "GamebaseAnalytics"
    }
}
