/*
 * Builds stability log entries and sends them through an InternalReport, using curried function
 * values. Every reporter ends in logStabilityReport. It takes one argument per call, in this
 * order: exception, log level, code builder, report, user fields, category, optional sub category
 * and code body. It then merges system, device, user, sub-category and exception fields into one
 * String map. The code builders turn a body and a category into an upper-case code such as
 * GB_AUTH_LOGIN_SUCCESS. The auth helpers add provider and credential fields, then hand off to
 * exceptionReporter with the category fixed to Auth.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.logger.LogLevel
import org.json.JSONObject
import java.util.Locale

/**
 * 각 stability reporter 에서 빈번하게 사용하는 정보들을 미리 로딩
 */
private val fixedFields: HashMap<String, String> by lazy { toParamMap(
        "GBPlatform" to GamebaseSystemInfo.getInstance().osCode.toUpperCase(Locale.US),
        "GBDeviceModel" to GamebaseSystemInfo.getInstance().deviceModel.toString(),
        "GBProjectAppID" to GamebaseSystemInfo.getInstance().appId,
        "GBAppClientVersion" to GamebaseSystemInfo.getInstance().appVersion,
        "GBNativeSDKVersion" to GamebaseSystemInfo.getInstance().sdkVersion,
        "GBServerAPIVersion" to GamebaseSystemInfo.getInstance().serverApiVersion.toString(),
        "GBCountryCodeUSIM" to GamebaseSystemInfo.getInstance().countryCodeOfUSIM
)}

/**
 * Proxy to System info fields
 */
fun resolveSystemInfoFields() : HashMap<String, String>{
    // Returns the single lazily built map, not a copy, so any change a caller makes to it also
    // shows up in every later report that adds fixedFields.
    return fixedFields
}

/**
 * 맵형식의 자료를 HashMap<String,String> 으로 변환하여 반환한다
 *
 * @param pairs (key,value)
 * @return HashMap<String,String> value 의 type 이 String 이 아닌 경우 String 으로 캐스팅해 준다
 */
fun toParamMap(vararg pairs: Pair<String, Any?>): HashMap<String, String> = toStringMap(*pairs)

/**
 * Pairs with a null value are dropped. ValueObject, JSONObject and GamebaseException values are
 * stored as text under the key with "txt" in front, so "GBException" becomes "txtGBException". Map
 * values are stored as JSON under a txt key in the same way.
 */
private fun toStringMap(vararg pairs: Pair<String, Any?>): HashMap<String, String> {
    val map = HashMap<String, String>()
    val fieldContainer = mutableListOf<Pair<String, String>>()
    pairs.filter { it.second != null }.map {
        val (key, value) = it;
        (when (value) {
            is ValueObject,
            is JSONObject,
            is GamebaseException
            -> "txt" + key to value.toString()
            is Map<*, *> -> {
                "txt" + key to JsonUtil.toJSONString(value);
            }
            else -> key to value.toString()
        })
    }.run {
        fieldContainer.addAll(this)
    }
    // HashMap keeps the last value for a repeated key, so if two pairs give the same final key,
    // the later pair wins.
    map.putAll(fieldContainer)
    return map
}

private fun buildStabilityFields(stabilityCode: String): Map<String,Any> {
    // When no id is stored, the null becomes the text "null" through toString below, so
    // GBLastLoggedInUserID is still present rather than filtered out.
    val lastLoggedInUserId = PreferencesUtil.getEncryptedString("auth_last_logged_in_user_id", null)
    return toStringMap(
                "GBStabilityCode" to stabilityCode,
                "GBLaunchingZone" to GamebaseSystemInfo.getInstance().zoneType.toUpperCase(Locale.US),
                "GBGameEngine" to GamebaseSystemInfo.getInstance().gameEngine.toString(),
                "GBGuestUUID" to GamebaseSystemInfo.getInstance().deviceKey,
                "GBDeviceLanguageCode" to GamebaseSystemInfo.getInstance().deviceLanguageCode.toString(),
                "GBDisplayLanguageCode" to GamebaseSystemInfo.getInstance().displayLanguageCode,
                "GBCountryCodeDevice" to GamebaseSystemInfo.getInstance().countryCodeOfDevice,
                "GBStoreCode" to GamebaseSystemInfo.getInstance().storeCode.toString(),
                "GBNetworkType" to GamebaseSystemInfo.getInstance().networkName.toString().toUpperCase(Locale.US),
                "GBCarrier" to GamebaseSystemInfo.getInstance().carrierName.toString(),
                "GBLastLoggedInUserID" to lastLoggedInUserId.toString()
        )
}

/**
 * GamebaseException 을 key - value 형태로 변환해 반환한다
 *
 * @param e GamebaseException
 */
val exceptionFields: (GamebaseException?) -> Map<String,Any> =
        fun (e: GamebaseException?): Map<String, Any> {
            // A successful result adds no exception fields, so logStabilityReport merges an empty
            // map for it.
            if(Gamebase.isSuccess(e)){ // 성공처리, 예외 맵을 만들지 않음
                return HashMap()
            }
            // This is reached only when isSuccess did not accept a null exception; it throws
            // instead of returning fields.
            if (e == null) {
                throw KotlinNullPointerException()
            }

            // The exception itself lands under txtGBException through the object branch of
            // toStringMap, beside its code and domain.
            val map = toParamMap(
                    "GBException" to e,
                    "GBErrorCode" to e.code,
                    "GBErrorDomain" to e.domain
            )

            /*
             * 예외 내부에 cause 가 있는 경우 내부 예외를 분석하여 로깅에 추가한다.
             */
            e.cause?.run {
                // A GamebaseException cause supplies its own detail code and message.
                if (this is GamebaseException) {
                    map.putAll(
                            toParamMap(
                                "GBDetailErrorCode" to this.detailCode.toString(),
                                "GBDetailErrorMessage" to this.detailMessage.toString()
                            )
                    )
                } else {
                    // Any other cause is logged with detail code -1 and its message; a null
                    // message becomes the text "null".
                    map.putAll(
                            toParamMap(
                                "GBDetailErrorCode" to (-1).toString(),
                                "GBDetailErrorMessage" to this.message.toString()
                            )
                    )
                }
            }

            // These Y flags are added only when the matching check is true; otherwise the key is
            // absent, not "N".
            if(GamebaseError.isCanceled(e)){
                // 사용자 취소 여부 태깅
                map.putAll(toParamMap("GBIsUserCanceled" to "Y"))
            }
            if(GamebaseError.isExternalLibraryError(e)){
                // 외부 라이브러리에서 발생한 예외 태깅, Stability Report 로깅시 별도의 필드로 로깅
                map.putAll(toParamMap("GBIsExternalLibraryError" to "Y"))
            }
            return map
        }

/**
 * Chooses INFO for success and ERROR for everything else, so a canceled result is logged at ERROR.
 */
val logLevelFunc = fun (e: GamebaseException?) : LogLevel{
    if(Gamebase.isSuccess(e)){// 성공처리, INFO 레벨로 로깅
        return LogLevel.INFO
    }
    return LogLevel.ERROR
}

/**
 * The category argument is ignored, so the code is always GB_IAP_ plus the body, e.g. body
 * "Purchase_Success" gives "GB_IAP_PURCHASE_SUCCESS" whatever category is passed.
 */
val stabilityBodyFunc = fun (stabilityBody: String) : ((String) -> String){
    return fun (_: String) : String {
        return "GB_IAP_${stabilityBody}".toUpperCase(Locale.US)
    }
}
/**
 * category 와 stability 본문으로 대문자 stability code 를 만든다
 */
val categoryNameFunc = fun (stabilityBody: String) : ((String) -> String) {
    // The body comes first and the category second, e.g. body "Login" then category "Auth" gives
    // "GB_AUTH_LOGIN".
    return fun (category: String) : String{
        return "GB_${category}_${stabilityBody}".toUpperCase(Locale.US)
    }
}

/**
 * 예외의 성공/실패/취소 여부를 판단해서 필요한 문자열을 stability 본문에 덧붙인다
 */
val stabilityResultFunc = fun (e: GamebaseException?) : (String) -> ((String) -> String) = fun (stabilityBody: String) : (String) -> String {
    // Success is checked before cancel, then the suffixed body goes to categoryNameFunc, e.g.
    // "Login" with a canceled exception and category "Auth" gives "GB_AUTH_LOGIN_CANCELED".
    return "${stabilityBody}_${when {
        Gamebase.isSuccess(e) -> "SUCCESS"
        GamebaseError.isCanceled(e) -> "CANCELED"
        else -> "FAILED" }
    }".let { categoryNameFunc(it) }
}

val resultSuffixFunc = fun (e: GamebaseException?) : (String) -> ((String) -> String){
    return fun (stabilityBody: String) : (String) -> (String) {
        // Only SUCCESS or FAILED is appended, so a canceled exception yields FAILED; the result
        // passes through stabilityBodyFunc, e.g. "Purchase" becomes "GB_IAP_PURCHASE_FAILED".
        return stabilityBodyFunc("${stabilityBody}_${when(true) { Gamebase.isSuccess(e) -> "SUCCESS"; else -> "FAILED"}}")
    }
}

val providerNameFunc: ((GamebaseException?) -> ((String) -> ((Map<String,Any>?) -> ((String) -> ((InternalReport) -> ((String) -> ((String) -> Unit))))))) =
            fun(e: GamebaseException?) : (String) -> ((Map<String,Any>?) -> (String) -> ((InternalReport) -> ((String) -> ((String) -> Unit)))) {
                return fun (authProvider: String) : (Map<String,Any>?) -> ((String) -> ((InternalReport) -> ((String) -> ((String) -> Unit)))) {
                    return fun (credential: Map<String,Any>?) : (String) -> ((InternalReport) -> ((String) -> ((String) -> Unit))){
                        // provider_name is set first; credential entries are put afterward, so a
                        // provider_name key inside the credential replaces the authProvider value.
                        val map =
                                toParamMap(
                                        "provider_name" to authProvider
                                )
                        credential?.run { map.putAll(this.mapValues { it.value.toString() }) }
                        // The returned function still needs the provider key, report, sub category
                        // and body, in that order.
                        return credentialFunc(e)(map)
                    }
                }
            }

val credentialFunc: ((GamebaseException?) -> ((Map<String,Any>?) -> ((String) -> ((InternalReport) -> ((String) -> ((String) -> Unit)))))) =
            fun(e: GamebaseException?) : (Map<String,Any>?) -> ((String) -> ((InternalReport) -> ((String) -> ((String) -> Unit)))) {
                return fun (credential: Map<String,Any>?) : (String) -> ((InternalReport) -> ((String) -> ((String) -> Unit))) {
                    return fun (providerKey: String) : (InternalReport) -> ((String) -> ((String) -> Unit)) {
                        return fun(internalReport: InternalReport) : (String) -> ((String) -> Unit) {
                            // The field named by providerKey gets the credential's provider_name
                            // as text. It is "" when credential is null and the text "null" when
                            // the credential has no provider_name entry.
                            val map =
                                    toParamMap(
                                            providerKey to (credential?.run { get("provider_name").toString() } ?: ""))
                            // The whole credential map, including any provider_name or
                            // GBForcingMappingKey merged in by the callers, is stored as JSON
                            // under txtGBCredential.
                            credential?.run { map.putAll(toParamMap("GBCredential" to this)) }

                            // Fixes the category to "Auth"; the remaining calls supply sub
                            // category and body.
                            return exceptionReporter(e)(internalReport)(map)("Auth")
                        }
                    }
                }
            }

val authForcingFunc: ((GamebaseException?) -> ((String?) -> ((String) -> ((Map<String,Any>?) -> ((String) -> ((InternalReport) -> ((String) -> ((String) -> Unit)))))))) =
            fun(e: GamebaseException?) : (String?) -> ((String) -> ((Map<String,Any>?) -> ((String) -> ((InternalReport) -> ((String) -> ((String) -> Unit)))))) {
                return fun (forcingMappingKey: String?) : (String) -> ((Map<String,Any>?) -> ((String) -> ((InternalReport) -> ((String) -> ((String) -> Unit))))) {
                    return fun(authProvider: String) : (Map<String,Any>?) -> ((String) -> ((InternalReport) -> ((String) -> ((String) -> Unit)))) {
                        return fun (credential: Map<String,Any>?) : (String) -> ((InternalReport) -> ((String) -> ((String) -> Unit))) {
                            // A null forcingMappingKey is stored as the text "null". The result
                            // runs through providerNameFunc, so the final credential holds the
                            // forcing key, provider_name and the caller's entries.
                            val map =
                                    toParamMap(
                                            "GBForcingMappingKey" to forcingMappingKey.toString()
                                    )
                            credential?.run { map.putAll(this.mapValues { it.value.toString() }) }
                            return providerNameFunc(e)(authProvider)(map)
                        }
                    }
                }
            }

val forcingMappingFunc: (GamebaseException?) -> ((String?) -> ((Map<String,Any>?) -> ((String) -> ((InternalReport) -> ((String) -> ((String) -> Unit)))))) =
            fun(e: GamebaseException?) : (String?) -> ((Map<String,Any>?) -> ((String) -> ((InternalReport) -> ((String) -> ((String) -> Unit))))) {
                return fun (forcingMappingKey: String?) : (Map<String,Any>?) -> ((String) -> ((InternalReport) -> ((String) -> ((String) -> Unit)))) {
                    return fun(credential: Map<String,Any>?) : (String) -> ((InternalReport) -> ((String) -> ((String) -> Unit))) {
                        val map =
                                toParamMap(
                                        "GBForcingMappingKey" to forcingMappingKey.toString()
                                )
                        credential?.run { map.putAll(this.mapValues { it.value.toString() }) }

                        // No provider_name is added on this path, so the providerKey field becomes
                        // the text "null" unless the credential itself carries provider_name.
                        return credentialFunc(e)(map)
                    }
                }
            }

/**
* 예외 작성/출력
* 예외, 로그 레벨, stability code 생성 함수, Internal Report, 사용자 필드, category, sub category1, stability 본문
*/
val logStabilityReport = fun (e: GamebaseException?) : (LogLevel) -> (((String) -> ((String) -> String)) -> ((InternalReport) -> ((Map<String,Any>) -> ((String) -> ((String?) -> ((String) -> Unit))))))
{
    return fun (logLevel: LogLevel) : ((String) -> ((String) -> String)) -> ((InternalReport) -> ((Map<String,Any>) -> ((String) -> ((String?) -> ((String) -> Unit))))) {
        return fun(getStabilityCodeFunc: ((String) -> ((String) -> String))) : (InternalReport) -> ((Map<String,Any>) -> ((String) -> ((String?) -> ((String) -> Unit)))) {
            return fun(internalReport: InternalReport) : (Map<String,Any>) -> ((String) -> ((String?) -> ((String) -> Unit))) {
                return fun(userFields: Map<String,Any>) : (String) -> ((String?) -> ((String) -> Unit)) {
                    return fun(category: String) : (String?) -> ((String) -> Unit) {
                        return fun(subCategory1: String?) : (String) -> Unit  {
                            return fun(stabilityCodeBody: String){
                                // The code builder gets the body first and the category second.
                                val stabilityCode = getStabilityCodeFunc(stabilityCodeBody)(category)
                                // Without a sub category, an empty map is merged and
                                // GBSubCategory1 is absent.
                                val subC = subCategory1?.run { toParamMap("GBSubCategory1" to this)} ?: HashMap()
                                // Map plus builds a new map, so fixedFields is not changed. Later
                                // maps win on repeated keys, so user fields replace system fields,
                                // while exception fields and GBInternalReportVersion replace user
                                // fields.
                                val map = fixedFields +
                                    buildStabilityFields(stabilityCode) +
                                    userFields +
                                    subC +
                                    exceptionFields(e) + toParamMap("GBInternalReportVersion" to internalReport.getAppKeyVersion())
                                // The category is passed to the log call separately from the code,
                                // so it still arrives even when the code builder ignores it.
                                internalReport.log(logLevel, category, stabilityCode, map)
                            }
                        }
                    }
                }
                }
                }
            }
}

// 리포터들을 함수형 변수 형태로 제작
// ex: val [함수명] = fun [파라미터] -> [함수 수행값]

/**
 * 단독 로그 레벨 리포터
 * 예외가 주어지지 않음, 성공 실패 여부에 대한 맥락을 전달하지 않도록 함
 */
val logLevelReporter = fun (logLevel: LogLevel) : (InternalReport) -> ((Map<String,Any>) -> ((String) -> ((String?) -> ((String) -> Unit)))) {
    // No exception is given and categoryNameFunc adds no result suffix, so the code is
    // GB_<category>_<body> at the caller's level.
    return logStabilityReport(null)(logLevel)(categoryNameFunc)
}

/**
 * 예외의 성공/실패/취소 여부에 따라 로그 레벨과 stability code 를 정해 로깅하는 reporter
 */
val exceptionReporter = fun (e: GamebaseException?) : (InternalReport) -> ((Map<String,Any>) -> ((String) -> ((String?) -> ((String) -> Unit)))) {
    // Log level, code suffix and exception fields all come from the same exception.
    return logStabilityReport(e)(logLevelFunc(e))(stabilityResultFunc(e))
}

/**
 * 계정 전환 stability Report
 * 기존의 exceptionReporter 에 필수 category 와 sub category1 값을 담는 인터페이스를 정의
 */
val transferAccountReporter = fun (e: GamebaseException?) : (InternalReport) -> ((Map<String, Any>) -> ((String) -> Unit)){
    return fun (internalReport: InternalReport) : (Map<String,Any>) -> ((String) -> Unit) {
        return fun (userFields: Map<String,Any>): (String) -> (Unit) {
            // Only the body is left to supply, e.g. "Issue" on success becomes
            // "GB_AUTH_ISSUE_TRANSFERACCOUNT"? No: the body is suffixed, giving
            // "GB_AUTH_ISSUE_SUCCESS" with sub category TransferAccount.
            return exceptionReporter(e)(internalReport)(userFields)("Auth")("TransferAccount")
        }
    }
}


/**
 * 성공/실패 결과를 덧붙인 GB_IAP_ stability code 로 로깅하는 reporter
 */
val authReporter = fun (e: GamebaseException?) : (InternalReport) -> ((Map<String,Any>) -> ((String) -> ((String?) -> ((String) -> Unit)))) {
    // Uses resultSuffixFunc, so codes start with GB_IAP_ whatever category is passed and canceled
    // results are reported as FAILED.
    return logStabilityReport(e)(logLevelFunc(e))(resultSuffixFunc(e))
}

/**
 * 예외와 무관하게 로그 레벨이 주어진 리포터
 */
val logLevelDefaultReporter = fun (logLevel: LogLevel) : (InternalReport) -> ((Map<String,Any>) -> ((String) -> ((String?) -> ((String) -> Unit)))) {
    // No exception is given and stabilityBodyFunc ignores the category, so the code is
    // GB_IAP_<body> with no result suffix, at the caller's log level.
    return logStabilityReport(null)(logLevel)(stabilityBodyFunc)
}
