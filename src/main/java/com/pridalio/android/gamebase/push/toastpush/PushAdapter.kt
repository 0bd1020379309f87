/*
 * Adapts the Gamebase push interface to the ToastPush SDK. initialize makes no SDK call; it only
 * stores a configuration builder with the app key and a service zone. queryTokenInfo,
 * registerToken and unregisterToken each build a configuration from that shared builder, call
 * ToastPush.initialize with the push type, and only then make their SDK call. Each SDK callback's
 * PushResult is turned into a result value or a GamebaseException for the caller's callback. If
 * initialize has not run first, the builder is still null, and every operation fails at once with
 * error 5999 without touching the SDK.
 */
package com.pridalio.android.gamebase.push.toastpush

import android.app.Activity
import android.support.annotation.Keep

import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.base.BuildPhase
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.push.PushResult
import com.pridalio.android.push.QueryTokenInfoCallback
import com.pridalio.android.push.RegisterTokenCallback
import com.pridalio.android.push.ToastPush
import com.pridalio.android.push.ToastPushAgreement
import com.pridalio.android.push.ToastPushConfiguration
import com.pridalio.android.push.TokenInfo
import com.pridalio.android.push.UnregisterTokenCallback

@Keep
class PushAdapter(val mPushType: String) : GamebaseToastPushable {

    val TAG                      = "PushAdapter"
    /**
     * DOMAIN is the domain of errors raised by this adapter; DOMAIN_TOASTPUSH marks the nested
     * exception that carries the SDK's own code.
     */
    private val DOMAIN           = "com.pridalio.android.gamebase.toastpush.$TAG"
    private val DOMAIN_TOASTPUSH = "TOAST Push SDK"

    /**
     * Stays null until initialize runs. registerToken changes the language on this same builder,
     * so that language also applies to configurations built later.
     */
    private var toastConfigBuilder: ToastPushConfiguration.Builder? = null

    /**
     * Returns null after initializing the SDK. It returns a 5999 error and skips the SDK when
     * either argument is null, checking pushType first.
     */
    private fun initializeToastPush(pushType: String?, configuration: ToastPushConfiguration?): GamebaseException? {
        Logger.v(TAG, "ToastPush.initialize($pushType, $configuration)")

        if (pushType == null) {
            val appendMessage = "pushType is null"
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, 5999, appendMessage)
        }

        if (configuration == null) {
            val appendMessage = "configuration is null"
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, 5999, appendMessage)
        }

        ToastPush.initialize(pushType, configuration)
        return null
    }

    /**
     * Builds the message as name(code) : SDK message. For example, code 104 with message "timeout"
     * gives "API_SERVER_ERROR(104) : timeout", and an unknown code 7 gives "(7) : timeout". The
     * outer error is always code 5101, with the SDK details nested inside it.
     */
    private fun toGamebaseException(pushResult: PushResult): GamebaseException {
        val code = pushResult.code
        val messagePrefix = when (code) {
            0 -> "OK"
            100 -> "NOT_INITIALIZE"
            101 -> "PROVIDER_SDK_ERROR"
            102 -> "USER_ID_NOT_REGISTERED"
            103 -> "UNSUPPORTED_PUSH_TYPE"
            104 -> "API_SERVER_ERROR"
            105 -> "TOKEN_NOT_REGISTERED"
            else -> ""
        }
        val message = "$messagePrefix($code) : ${pushResult.message}"
        val cause = pushResult.cause
        // When the SDK supplies a cause, it is attached to the nested exception. If building that
        // error yields null, the code falls through to the version without a cause.
        if (cause != null) {
            val nativeException = GamebaseException(DOMAIN_TOASTPUSH, code, message, cause)
            val exception = GamebaseError.newError(DOMAIN, 5101, nativeException)
            if (exception != null) {
                return exception
            }
        }
        val nativeException = GamebaseException(DOMAIN_TOASTPUSH, code, message)
        return GamebaseError.newError(DOMAIN, 5101, nativeException)
    }

    override fun initialize(activity: Activity, gamebasePushInitSettings: GamebaseToastPushInitSettings) {
        Logger.d(TAG, "initialize(${gamebasePushInitSettings.appKey})")

        // An alpha zone type maps to ALPHA and a beta one to BETA; any other value, including an
        // unknown one, maps to REAL.
        val serviceZone = when {
                                BuildPhase.isAlpha(gamebasePushInitSettings.zoneType)   -> ServiceZone.ALPHA
                                BuildPhase.isBeta(gamebasePushInitSettings.zoneType)    -> ServiceZone.BETA
                                else                                                    -> ServiceZone.REAL
                          }
        toastConfigBuilder = ToastPushConfiguration.newBuilder(activity, gamebasePushInitSettings.appKey)
                                           .setServiceZone(serviceZone)
    }

    override fun queryTokenInfo(activity: Activity, callback: (PushConfiguration?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "queryTokenInfo()")

        // build() is skipped while the builder is null, so a call made before initialize reaches
        // the 5999 configuration check.
        val exception = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (exception != null) {
            Logger.w(TAG, "queryTokenInfo failed : $exception")
            callback(null, exception)
            return
        }

        Logger.v(TAG, "ToastPush.queryTokenInfo()")

        ToastPush.queryTokenInfo(activity, object: QueryTokenInfoCallback{
            override fun onQuery(pushResult: PushResult, tokenInfo: TokenInfo?) {
                // Three outcomes: success with token info, success without token info, or failure.
                if (pushResult.isSuccess && tokenInfo != null) {
                    Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $tokenInfo")
                    // The agreement flags and the language from the token info are copied into the
                    // Gamebase PushConfiguration.
                    val pushConfiguration = PushConfiguration(
                        tokenInfo.agreement.allowNotifications(),
                        tokenInfo.agreement.allowAdvertisements(),
                        tokenInfo.agreement.allowNightAdvertisements(),
                        tokenInfo.language )
                    callback(pushConfiguration, null)
                }
                else if (pushResult.isSuccess) {
                    // A success result with no token info is still reported as a 5101 error, so
                    // callers never get a configuration and an error of null together.
                    val appendMessage = "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!"
                    val e = GamebaseError.newErrorWithAppendMessage(DOMAIN, 5101, appendMessage)
                    Logger.w(TAG, appendMessage)
                    callback(null, e)
                }
                else {
                    val e = toGamebaseException(pushResult)
                    Logger.w(TAG, "queryTokenInfo.onQuery() is failed : $e")
                    callback(null, e)
                }
            }
        })
    }

    override fun registerToken(activity: Activity, pushConfiguration: PushConfiguration, callback: (GamebaseException?) -> Unit) {
        Logger.d(TAG, "registerToken($pushConfiguration)")

        // The language is set before the configuration is built so that this initialization
        // includes it. A null language leaves whatever language the builder already has.
        pushConfiguration.displayLanguageCode?.let { toastConfigBuilder?.setLanguage(it) }

        val exception = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (exception != null) {
            Logger.w(TAG, "registerToken failed : $exception")
            callback(exception)
            return
        }

        pushConfiguration.let {
            // pushEnabled becomes the base agreement, adAgreement allows advertisements at any
            // time, and adAgreementNight allows advertisements at night.
            val isAgreePush            = it.pushEnabled
            val isAgreeNightAd         = it.adAgreementNight
            val isAgreeAllTimeAd       = it.adAgreement

            Logger.v(TAG, "ToastPush.registerToken($isAgreePush, $isAgreeAllTimeAd, $isAgreeNightAd)")

            val toastPushAgreement = ToastPushAgreement.newBuilder(isAgreePush)
                .setAllowAdvertisements(isAgreeAllTimeAd)
                .setAllowNightAdvertisements(isAgreeNightAd)
                .build()

            ToastPush.registerToken(activity, toastPushAgreement, object: RegisterTokenCallback{
                override fun onRegister(pushResult: PushResult, registeredToken: String?) {
                    // On success the caller gets only a null error; the registered token is logged
                    // but not passed on.
                    if (pushResult.isSuccess) {
                        Logger.d(TAG, "registerToken.onRegister() is succeeded : $registeredToken")
                        callback(null)
                    }
                    else {
                        val e = toGamebaseException(pushResult)
                        Logger.w(TAG, "registerToken.onRegister() is failed : $e")
                        callback(e)
                    }
                }
            })
        }
    }

    override fun unregisterToken(activity: Activity, callback: (String?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "unregisterToken()")

        val exception = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (exception != null) {
            Logger.w(TAG, "unregisterToken failed : $exception")
            callback(null, exception)
            return
        }

        Logger.v(TAG, "ToastPush.unregisterToken()")

        ToastPush.unregisterToken(activity, object: UnregisterTokenCallback{
            override fun onUnregister(pushResult: PushResult, unregisteredToken: String?) {
                // On success the unregistered token is passed to the caller as given by the SDK,
                // and it may be null.
                if (pushResult.isSuccess) {
                    Logger.d(TAG, "unregisterToken.onUnregister() is succeeded : $unregisteredToken")
                    callback(unregisteredToken, null)
                }
                else {
                    val e = toGamebaseException(pushResult)
                    Logger.w(TAG, "unregisterToken.onUnregister() is failed : $e")
                    callback(null, e)
                }
            }
        })
    }
}
