/*
 * Loads a stability configuration and builds a logger on a background thread when constructed,
 * then turns SDK callbacks for auth, account transfer, purchase, push, observer, server push and
 * initialization into stability log entries. The configuration comes from the constructor or, when
 * that is null, from the newer of a bundled string source and a copy kept in encrypted
 * preferences, chosen by zone; the result is written back to preferences. Report methods assemble
 * custom field maps and pass them through curried reporter functions, while log() filters by level
 * and waits a bounded time for setup. Consecutive initialization failures are counted in encrypted
 * preferences, so a report goes out only when the count reaches the configured threshold.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.auth.callback.AuthCallbackAdapter
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.internal.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.internal.data.InternalReportStability
import com.pridalio.android.gamebase.internal.listeners.CoreDataListener
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode
import com.pridalio.android.gamebase.internal.listeners.InitResultListener
import com.pridalio.android.gamebase.internal.listeners.LaunchingInfoListener
import com.pridalio.android.gamebase.internal.listeners.UpdateListener
import com.pridalio.android.gamebase.language.AbstractStringLoader
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.StringSourceInfoHelper
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStability
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.purchaseflow.callback.PurchaseCancelListener
import com.pridalio.android.gamebase.purchaseflow.callback.PurchaseDoneListener
import com.pridalio.android.gamebase.purchaseflow.callback.PurchaseFailedListener
import com.pridalio.android.gamebase.push.callback.PushConfigurationCallback
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.logger.LogLevel
import com.pridalio.android.logger.Logger
import com.pridalio.android.logger.LoggerConfiguration
import com.pridalio.android.logger.LoggerManager
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.properties.Delegates
import org.json.JSONException
import org.json.JSONObject

/**
 * Sends stability logs through a logger built on a background thread. Report calls made before
 * that thread finishes are handled by log() and runWith().
 */
class InternalReport(
    context: Context,
    launchingStability: LaunchingStability?,
    zoneType: String
) : BaseLaunchingInfoListener(), AuthCallbackAdapter, PurchaseFailedListener, PurchaseDoneListener,
    PurchaseCancelListener, PushConfigurationCallback, CoreDataListener, InitResultListener,
    UpdateListener, LaunchingInfoListener {
    companion object {
        private const val TAG = "GamebaseInternalReport"
    }

    // 문자열 소스 정보가 바뀌면 그에 맞는 로더로 교체한다.
    private var gamebaseStringSourceInfoPair: Pair<GamebaseStringSourceType, String> by Delegates.observable(
        Pair(
            GamebaseStringSourceType.FILE, "defaultstability.json"
        )
    ) { _, _, newValue ->
        gamebaseStringLoader = StringSourceInfoHelper.createStringLoader(newValue)
    }

    /**
     * These four fields are written by the setup thread and read from whichever threads call the
     * report methods, so they are volatile to make the setup thread's writes visible;
     * launchingFinished is written last, after stability and logger.
     */
    @Volatile private var logger: Logger? = null
    @Volatile private var stability: LaunchingStability? = null
    @Volatile private var launchingFinished: Boolean = false
    @Volatile private var elapsedWaitMillis: Long = 0
    /**
     * Assigned only by the observer on gamebaseStringSourceInfoPair, so it stays uninitialized
     * until that property is reassigned for the first time.
     */
    private lateinit var gamebaseStringLoader: AbstractStringLoader

    init {
        // Setup runs off the caller's thread because loading the string source and creating the
        // logger may block; the constructor returns at once, and every field above keeps its
        // default until this thread publishes it.
        thread {
            // Work is done on locals that shadow the fields, and each field is published once, so
            // a reader never sees a half-chosen stability.
            var stability: LaunchingStability? = launchingStability
            var logger: Logger? = null

            // Configuration is loaded here only when none was passed in; a passed-in value is used
            // unchanged.
            if (null == launchingStability) {
                try {
                    // Reassigning the property fires its observer, which creates
                    // gamebaseStringLoader; the lateinit loader read two statements later is
                    // initialized only by this assignment.
                    gamebaseStringSourceInfoPair =
                        StringSourceInfoHelper.normalize(gamebaseStringSourceInfoPair)
                    val stringSource = gamebaseStringSourceInfoPair.second
                    // A null result from the loader makes the !! throw, which the outer catch
                    // turns into a null stability.
                    val stabilityData =
                        gamebaseStringLoader.loadStringWithTimeout(context, stringSource)!!
                    val internalStabilityJson =
                        JsonUtil.fromJson(stabilityData, InternalReportStability::class.java)

                    // Zone names other than "beta" and "alpha", including unknown or differently
                    // cased ones, select the real entry.
                    val internalReportStabilityFromAppLaunching = when (zoneType) {
                        "beta" -> internalStabilityJson.beta
                        "alpha" -> internalStabilityJson.alpha
                        else -> internalStabilityJson.real
                    }

                    // The stored copy is read back in the shape written below; an empty string, a
                    // missing key or a parse failure all leave it null.
                    stability = try {
                        val infoString =
                            PreferencesUtil.getEncryptedString("internal_report_configuration", null)
                        infoString?.let {
                            if (it.isNotEmpty()) {
                                val preference =
                                    JsonUtil.fromJson(it, InternalReportStability::class.java)

                                when (zoneType) {
                                    "beta" -> preference.beta
                                    "alpha" -> preference.alpha
                                    else -> preference.real
                                }
                            } else {
                                null
                            }
                        }
                    } catch (e: Exception) {
                        com.pridalio.android.gamebase.base.log.Logger.v(
                            TAG,
                            "There's not exist in preference : INTERNAL_REPORT_CONFIGURATION"
                        )
                        null
                    }

                    // The bundled value replaces the stored one when nothing is stored or the
                    // stored app key version is lower: stored version 3 with bundled version 5
                    // picks the bundled entry, while stored 5 with bundled 3, or equal versions,
                    // keeps the stored one.
                    if (null == stability || stability.getAppKeyVersion() < internalReportStabilityFromAppLaunching.getAppKeyVersion()) {
                        stability = internalReportStabilityFromAppLaunching
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    com.pridalio.android.gamebase.base.log.Logger.w(TAG, "Failed to load defaultstability.json : " + e.message)
                    // Any failure while loading or parsing the bundled source clears stability, so
                    // no logger is created below.
                    stability = null
                }
            }
            this.stability = stability

            val localStability = this.stability
            if (null != localStability) {
                // The stored string is replaced by an object holding only the key for zoneType, so
                // entries saved earlier for other zones are not kept.
                try {
                    // 항상 stability 가 서비스존에 맞는 최신값으로 유지시킴
                    PreferencesUtil.putEncryptedString(
                        "internal_report_configuration",
                        JSONObject().put(
                            zoneType,
                            JSONObject(localStability.toJsonString())
                        ).toString()
                    )

                    // Locale.US keeps the uppercase mapping independent of the device locale,
                    // turning "beta" into "BETA" on every device.
                    val upperCaseServiceZone: String = zoneType.uppercase(Locale.US)
                    val serviceZone: ServiceZone =
                        ServiceZone.toServiceZone(
                            upperCaseServiceZone,
                            ServiceZone.REAL
                        )

                    // The logger is keyed by the configuration's app key, the same key used to
                    // fetch an already existing logger below.
                    val loggerConfig = LoggerConfiguration.Builder()
                        .setAppKey(localStability.getAppKey())
                        .setServiceZone(serviceZone)
                        .build()

                    try {
                        logger = LoggerManager.getInstance().newLogger(context, loggerConfig)
                    } catch (e: IllegalStateException) {
                        // 이미 생성된 로거가 있으면 그 로거를 사용한다.
                        logger = LoggerManager.getInstance().getLogger(localStability.getAppKey())
                    }
                } catch (e: JSONException) {
                    // A JSON failure leaves logger null, but setup still counts as finished, so
                    // log() stops waiting and drops every entry.
                    e.printStackTrace()
                    com.pridalio.android.gamebase.base.log.Logger.w(TAG, "Failed to initialize " + TAG + " logger : " + e.message)
                }
            }
            // logger is null when no stability was found or a JSON step failed; log() then
            // discards entries, and onAuthTokenUpdated skips the user field.
            this.logger = logger

            // 어찌됐든 설정과 로거가 지정이 되었으므로
            // logger 설정이 완료됨을 표시
            launchingFinished = true
        }
    }

    /**
     * Returns 0 while setup is still running or when no configuration was found.
     */
    fun getAppKeyVersion(): Long {
        val localStability = stability
        return if (null == localStability) {
            0
        } else localStability.getAppKeyVersion()
    }

    /**
     * Custom fields are the configuration plus the fields built from cause; on a key clash the
     * right-hand map's value wins, because map plus map keeps the later entry.
     */
    fun reportInitFailedMultipleTimes(gbConfiguration: GamebaseConfiguration, cause: GamebaseException?) {
        val customFields = toParamMap(
            "GBConfiguration" to gbConfiguration
        ) + exceptionFields(cause)
        logLevelReporter(LogLevel.WARN)(this)(customFields)("Init")(null)("FAILED_MULTIPLE_TIMES")
    }

    /**
     * The user ID is written to preferences even before the logger exists, but the logger's user
     * field is set only if the logger is present at call time.
     */
    override fun onAuthTokenUpdated(authToken: AuthToken, authResult: String?) {
        val userId = authToken.userId
        if (null != userId) {
            logger?.setUserField("GBLastLoggedInUserID", userId)
            PreferencesUtil.putEncryptedString("auth_last_logged_in_user_id", userId)
        }
    }

    fun onIssueTransferAccount(
        transfer: TransferAccountInfo?,
        cause: GamebaseException?
    ) {
        transferAccountReporter(cause)(this)(toParamMap("GBTransferAccountInfo" to transfer))("ISSUE_TRANSFER")
    }

    fun onRenewTransferAccount(
        configuration: TransferAccountRenewConfiguration?,
        transfer: TransferAccountInfo?,
        cause: GamebaseException?
    ) {
        // The renew configuration is sent with accountPassword removed, and becomes an empty
        // object if it is null or cannot be converted.
        transferAccountReporter(cause)(this)(
            toParamMap(
                "GBTransferAccountRenewConfiguration" to RenewConfigToJson.toJsonWithoutPassword(configuration),
                "GBTransferAccountInfo" to transfer
            )
        )("RENEW_TRANSFER")
    }

    fun onLogout(cause: GamebaseException?) {
        // Logout and withdraw reports pass an empty field map together with cause.
        exceptionReporter(cause)(this)(emptyMap())("Auth")("Logout")("LOGOUT")
    }

    /**
     * Only heartbeat data is reported: code 7 produces a banned-member entry and code 6 an
     * invalid-member entry; any other type or code is ignored.
     */
    override fun onObserverData(observerData: ObserverData) {
        if ("heartbeat" == observerData.type) {
            if (7 == observerData.code) {
                reportObserverBanned(observerData)
            }
            if (6 == observerData.code) {
                reportObserverInvalid(observerData)
            }
        }
    }

    /**
     * Only transferKickout server pushes are reported; other push types are ignored.
     */
    override fun onUpdate(serverPushData: ServerPushData) {
        if ("transferKickout" == serverPushData.type) {
            reportServerPushTransferKickout(serverPushData)
        }
    }

    fun log(
        logLevel: LogLevel,
        category: String,
        stabilityCode: String,
        customFields: Map<String, Any>
    ) {
        // The logger and the level filter are checked when the runnable runs, not when log() is
        // called, so a delayed run sees the logger set by the setup thread; with no logger, or a
        // level other than the five handled, the entry is dropped.
        val runnable = Runnable {
            // Read once into a local so the volatile field cannot change between the null check
            // and the call.
            val logger = logger
            if (null != logger && LogLevelFilter.isLoggable(stability, logLevel)) {
                if (LogLevel.DEBUG == logLevel) {
                    logger.debug(category, stabilityCode, customFields)
                } else if (LogLevel.INFO == logLevel) {
                    logger.info(category, stabilityCode, customFields)
                } else if (LogLevel.WARN == logLevel) {
                    logger.warn(category, stabilityCode, customFields)
                } else if (LogLevel.ERROR == logLevel) {
                    logger.error(category, stabilityCode, customFields)
                } else if (LogLevel.FATAL == logLevel) {
                    logger.fatal(category, stabilityCode, customFields)
                }
            }
        }
        // Polls every 200 ms for up to 5000 ms, at most 25 sleeps. Calls that wait at the same time
        // share those 5 seconds: elapsedWaitMillis holds the longest wait and is never reset, so
        // once it has reached 5 seconds, later calls log at once even if setup has not finished.
        if (!launchingFinished && elapsedWaitMillis < 5000L) {
            // 초기화가 끝날 때까지 최대 5초간 기다린 뒤 로그를 남긴다.
            thread {
                // Each waiting thread counts its own time but raises the shared total, so a caller
                // that starts 1000 ms after another stops at about the same moment the first one
                // does.
                var waitedMillis = 0L
                do {
                    Thread.sleep(200)
                    waitedMillis += 200
                    elapsedWaitMillis = maxOf(elapsedWaitMillis, waitedMillis)
                } while (!launchingFinished && elapsedWaitMillis < 5000L)
                // Runs whether or not setup finished; if it has not, logger is still null and the
                // entry is lost.
                runnable.run()
            }
        } else {
            // Setup has finished or the wait budget is used up, so the entry is logged on the
            // caller's thread right away.
            runnable.run()
        }
    }

    /**
     * Result types other than GamebaseCoreDataInitializeResult are ignored.
     */
    override fun <T> onCoreDataUpdated(result: T) {
        if (result is GamebaseCoreDataInitializeResult) {
            onCoreDataInitialized(result as GamebaseCoreDataInitializeResult)
        }
    }

    /**
     * Success clears the stored failure count; a failure increments it and reports only when
     * checkInitFailCount returns true.
     */
    private fun onCoreDataInitialized(gbResult: GamebaseCoreDataInitializeResult) {
        when (Gamebase.isSuccess(gbResult.gbException)) {
            true -> InitFailCountResetter.resetInitFailCount()
            false -> when (checkInitFailCount()) {
                true -> {
                    // 초기화에 stability 가 지정된 횟수 이상으로 연속해서 실패한 경우
                    reportInitFailedMultipleTimes(gbResult.configuration, gbResult.gbException)
                }
                false -> Unit
            }
        }
    }

    /**
     * <pre>
     * Initialize 를 연속해서 횟수 이하로 실패하고 있는지 확인한다.
     *
     * true: 연속해서 실패한 횟수가 threshold 이상
     * false: 연속해서 실패한 횟수가 threshold 미만
     * </pre>
     * @return 연속해서 실패한 횟수가 threshold 이상이면 true
     */
    private fun checkInitFailCount(): Boolean {
        // 이미 실패한 횟수가 존재하는지 확인해서
        // 숫자가 넘었으면 기록 하지 않는다.
        var initSuccess = false

        // With a threshold of 3, the first two failures store 1 and 2, and the third reaches 3,
        // resets the stored count to 0 and returns true, so the fourth starts again at 1. Without
        // a stability the threshold is 1, and every failure returns true.
        var initFailedCount = PreferencesUtil.getEncryptedInt("init_failed_initialize_count", 0)
        initFailedCount += 1

        if (initFailedCount >= (stability?.getInitFailCount() ?: 1L)) {
            InitFailCountResetter.resetInitFailCount()
            initSuccess = true
        } else {
            PreferencesUtil.putEncryptedInt("init_failed_initialize_count", initFailedCount)
        }

        // True only when the threshold was reached and the stored count was reset.
        return initSuccess
    }

    /**
     * toString on a null accountId sends the text "null"; the auth token field is added only when
     * a token is present.
     */
    fun onTransferAccountWithIdPLogin(accountId: String?, authToken: AuthToken?, cause: GamebaseException?) {
        val customFields = toParamMap(
            "GBAccountId" to accountId.toString()
        )
        if (null != authToken) {
            customFields.putAll(toParamMap("GBAuthToken" to authToken.toString()))
        }
        transferAccountReporter(cause)(this)(customFields)("TRANSFER_ACCOUNT")
    }

    /**
     * A null loginIDP is sent as the text "null", and no credential is passed.
     */
    fun onLoginForLastLoggedInProvider(loginIDP: String?, cause: GamebaseException?) {
        providerNameFunc(cause)(loginIDP.toString())(null)("GBLoginIDP")(this)("Login")("LAST_PROVIDER_LOGIN")
    }

    /**
     * A null appKey is likewise sent as the text "null".
     */
    override fun onPushConfigured(appKey: String?, configuration: PushConfiguration, GBException: GamebaseException?) {
        reportPushRegistrationError(appKey.toString(), configuration, GBException)
    }

    /**
     * A null function name or log becomes the text "null" in the ERROR entry.
     */
    fun reportWrongUsage(functionName: String?, log: String?, cause: GamebaseException?) {
        val customFields = toParamMap(
            "GBFunctionName" to functionName.toString(),
            "GBErrorLog" to log.toString()
        )
        logStabilityReport(cause)(LogLevel.ERROR)(categoryNameFunc)(this)(customFields)("Common")(null)("WRONG_USAGE")
    }

    override fun onPurchaseFailed(
        controller: String?, productId: String?, purchaseableCount: Long?,
        receipt: String?, GBException: GamebaseException?
    ) {
        // controller is converted with toString, so a null controller arrives as "null".
        reportPurchaseError(controller.toString(), purchaseableCount, receipt, GBException)
    }

    /**
     * @param token 토큰
     * @param providerName 프로바이더이름
     */
    fun onAddMappingForcibly(token: String?, providerName: String?, credential: Map<String, Any>?, cause: GamebaseException?) {
        authForcingFunc(cause)(token.toString())(providerName.toString())(credential)("GBMappingIDP")(this)("AddMapping")("MAPPING_FORCIBLY")
    }

    /**
     * @param providerName 프로바이더이름
     * @param credential 인증정보
     */
    fun onLogin(providerName: String?, credential: Map<String, Any>?, cause: GamebaseException?) {
        providerNameFunc(cause)(providerName.toString())(credential)("GBLoginIDP")(this)("Login")("LOGIN")
    }

    fun onLoginWithCredential(credential: Map<String, Any>, cause: GamebaseException?) {
        credentialFunc(cause)(credential)("GBLoginIDP")(this)("Login")("LOGIN")
    }

    /**
     * 초기화가 끝날 때까지 최대 2초간 기다린 뒤 별도 스레드에서 func 를 실행한다.
     * @param func 로거의 초기화가 완료 된 후에 로거를 사용해야 한다면 이 메서드를 사용하라.
     */
    fun runWith(func: (InternalReport) -> Unit) {
        // A new thread is started even when setup is done; it polls every 150 ms, and waitTiming
        // runs 2000, 1850 … 50, -100, so it stops after 14 sleeps, about 2100 ms. func then runs
        // whether or not setup finished, and this wait leaves the elapsedWaitMillis budget used by
        // log() untouched.
        thread {
            var waitTiming = 2000L
            while (!launchingFinished && waitTiming > 0) {
                Thread.sleep(150)
                waitTiming -= 150
            }

            func(this)
        }
    }

    /**
     * Finishing the update listener produces the before-login warning, while onCancelled produces
     * the not-registered error.
     */
    override fun onDone() {
        reportUpdateListenerBeforeLogin()
    }

    fun onQueryTransferAccount(
        accountInfo: TransferAccountInfo?,
        cause: GamebaseException?
    ) {
        transferAccountReporter(cause)(this)(toParamMap("GBTransferAccountInfo" to accountInfo))("QUERY_TRANSFER")
    }

    fun onWithdraw(cause: GamebaseException?) {
     exceptionReporter(cause)(this)(emptyMap())("Auth")("Withdraw")("WITHDRAW")
    }

    fun reportObserverBanned(observerData: ObserverData) {
        logLevelReporter(LogLevel.INFO)(this)(
            toParamMap(
                "GBObserverData" to observerData
            )
        )("Event")(null)("OBSERVER_BANNED_MEMBER")
    }

    fun reportServerPushTransferKickout(serverPushData: ServerPushData) {
        logLevelReporter(LogLevel.INFO)(this)(
            toParamMap(
                "GBServerPushData" to serverPushData
            )
        )("Event")(null)("SERVERPUSH_TRANSFER_KICKOUT")
    }

    /**
     * Only wrong store code changes are reported; other system info results are ignored.
     */
    override fun <T> onSystemInfoUpdate(result: T) {
        if (result is GamebaseSystemInfoWrongChangedStoreCode) {
            reportWrongChangedStoreCode(result.currStoreCode, result.newStoreCode)
        }
    }

    fun onAddMapping(providerName: String?, credential: Map<String, Any>?, cause: GamebaseException?) {
        providerNameFunc(cause)(providerName.toString())(credential)("GBMappingIDP")(this)("AddMapping")("MAPPING")
    }

    fun onAddMappingWithCredential(credential: Map<String, Any>, cause: GamebaseException?) {
        credentialFunc(cause)(credential)("GBMappingIDP")(this)("AddMapping")("MAPPING")
    }

    override fun onCancelled() {
        reportUpdateListenerNotRegistered()
    }

    fun reportObserverInvalid(observerData: ObserverData) {
        logLevelReporter(LogLevel.INFO)(this)(
            toParamMap(
                "GBObserverData" to observerData
            )
        )("Event")(null)("OBSERVER_INVALID_MEMBER")
    }

    fun onAddMappingForciblyWithCredential(token: String?, credential: Map<String, Any>, cause: GamebaseException?) {
        forcingMappingFunc(cause)(token.toString())(credential)("GBMappingIDP")(this)("AddMapping")("MAPPING_FORCIBLY")
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // 런칭 정보가 갱신되어도 별도로 처리하지 않는다.
    }

    /**
     * Optional keys are added only for non-null values: purchaseableCount as text under GBItemSeq
     * and receipt under GBProductId.
     */
    private fun reportPurchaseError(controller: String, purchaseableCount: Long?, receipt: String?, GBException: GamebaseException?) {
        val customFields = toParamMap(
            "GBTCIapAppKey" to controller
        )
        if (null != purchaseableCount) {
            customFields.putAll(
                toParamMap(
                    "GBItemSeq" to purchaseableCount.toString()
                )
            )
        }
        if (null != receipt) {
            customFields.putAll(
                toParamMap(
                    "GBProductId" to receipt
                )
            )
        }
        authReporter(GBException)(this)(customFields)("Purchase")(null)("PURCHASE")
    }

    /**
     * A null store code is sent as the text "null" in an ERROR entry.
     */
    private fun reportWrongChangedStoreCode(currStoreCode: String?, newStoreCode: String?) {
        logLevelDefaultReporter(LogLevel.ERROR)(this)(
            toParamMap(
                "GBCurrentStoreCode" to currStoreCode.toString(),
                "GBNewStoreCode" to newStoreCode.toString()
            )
        )("Purchase")(null)("WRONG_CHANGED_STORECODE")
    }

    private fun reportPushRegistrationError(appKey: String, configuration: PushConfiguration, GBException: GamebaseException?) {
        exceptionReporter(GBException)(this)(
            toParamMap(
                "GBTCPushAppKey" to appKey, "GBPushConfiguration" to configuration
            )
        )("Push")(null)("REGISTER")
    }

    /**
     * Both update listener reports send an empty field map.
     */
    private fun reportUpdateListenerBeforeLogin() {
        logLevelDefaultReporter(LogLevel.WARN)(this)(HashMap<String, Any>())(
                "Purchase")(null)("SET_UPDATE_LISTENER_BEFORE_LOGIN")
    }

    private fun reportUpdateListenerNotRegistered() {
        logLevelDefaultReporter(LogLevel.ERROR)(this)(HashMap<String, Any>())(
                "Purchase")(null)("UPDATE_LISTENER_NOT_REGISTERED")
    }
}
