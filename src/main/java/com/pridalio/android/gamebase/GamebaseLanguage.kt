/*
 * Loads localized strings from a configurable source on a background thread, merges them into one
 * shared container, and resolves text for a display language with fallbacks. initialize must run
 * first: it stores the context, builds the loader from the current source pair, clears the
 * container, loads, and only then applies the requested display language. That order lets the
 * language setter check against loaded data. Launching info later replaces the device language
 * code, which serves as the second fallback for both the setter and lookups.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.util.LocaleUtil
import com.pridalio.android.gamebase.base.language.BaseLocalizedStringContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.internal.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.language.AbstractStringLoader
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LocalizedStringContainer
import com.pridalio.android.gamebase.language.LocalizedStrings
import com.pridalio.android.gamebase.language.StringSourceInfoHelper
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import kotlin.concurrent.thread
import kotlin.properties.Delegates

class GamebaseLanguage : BaseLaunchingInfoListener() {
    companion object {
        /**
         * Returned by getLocalizedStringValue when no candidate language has the key.
         */
        const val DEFAULT_GAMEBASE_STRING = "-"

        const val DEFAULT_DISPLAY_LANGUAGE_CODE = "en"
        const val DEFAULT_LOCALIZED_JSON_FILE_NAME = "localizedstring.json"
    }

    private lateinit var gamebaseStringLoader: AbstractStringLoader

    // Changing the source recreates the string loader for it.
    var gamebaseStringSourceInfoPair: Pair<GamebaseStringSourceType, String>
            by Delegates.observable(Pair(GamebaseStringSourceType.FILE, DEFAULT_LOCALIZED_JSON_FILE_NAME)) { _, _, newValue ->
                gamebaseStringLoader = StringSourceInfoHelper.createStringLoader(newValue)
            }

    private val gamebaseLocalizedStringContainer = LocalizedStringContainer()

    val deviceLanguageCodeFromLocaleUtil: String by lazy { LocaleUtil.getLanguage() }

    /**
     * Starts as the locale value and is replaced only by onLaunchingInfoUpdate.
     */
    var deviceLanguageCodeFromLaunching: String = deviceLanguageCodeFromLocaleUtil

    private var applicationContext: Context? = null

    /**
     * The initial "en" bypasses the setter, so it is not checked against the container.
     */
    var displayLanguageCode: String = DEFAULT_DISPLAY_LANGUAGE_CODE
        set(value) {
            // A code is accepted only if the container has it; otherwise the launching device code
            // is used, else "en" even when "en" is also absent. Example: setting "xx" while the
            // container holds "ko" and the device code is "ko" stores "ko".
            with(gamebaseLocalizedStringContainer) {
                if (!hasLanguage(value)) {
                    Logger.w("GamebaseLanguage", "Gamebase doesn't have languageCode($value)")
                    if (hasLanguage(deviceLanguageCodeFromLaunching)) {
                        Logger.w("GamebaseLanguage",
                                "Set it to deviceLanguageCode($deviceLanguageCodeFromLaunching) by default.")
                        field = deviceLanguageCodeFromLaunching
                    } else {
                        Logger.w("GamebaseLanguage", "Set it to en by default.")
                        field = DEFAULT_DISPLAY_LANGUAGE_CODE
                    }
                } else {
                    field = value
                }
            }
        }

    fun clearPreviousData() {
        gamebaseLocalizedStringContainer.clear()
    }

    /**
     * Tries the display code, then the device code (both lowercased), then "en", then "-".
     * Example: display "fr" missing and device "ja" present returns the Japanese text.
     */
    fun getLocalizedStringValue(localizedStringKey: String): String {
        val mapOfLocalizedString = gamebaseLocalizedStringContainer.getValuesByLanguage(localizedStringKey)

        return mapOfLocalizedString[displayLanguageCode.toLowerCase()]
                ?: mapOfLocalizedString[deviceLanguageCodeFromLaunching.toLowerCase()]
                ?: mapOfLocalizedString[DEFAULT_DISPLAY_LANGUAGE_CODE]
                ?: DEFAULT_GAMEBASE_STRING
    }

    fun getLocalizedStrings(languageCode: String = displayLanguageCode): LocalizedStrings {
        return gamebaseLocalizedStringContainer.getStrings(languageCode)
    }

    fun getLocalizedStringContainer(): BaseLocalizedStringContainer {
        return gamebaseLocalizedStringContainer
    }

    /**
     * 파일이나 네트워크를 통하여 로컬라이즈 데이터를 로딩한다.
     */
    @JvmOverloads
    fun initialize(context: Context, displayLanguageCode: String = DEFAULT_DISPLAY_LANGUAGE_CODE) {
        applicationContext = context

        // Delegates.observable does not run its handler for the initial value, so without this
        // line loadResource would read an uninitialized lateinit loader.
        gamebaseStringLoader = StringSourceInfoHelper.createStringLoader(gamebaseStringSourceInfoPair)

        // Clearing before the reload keeps strings from an earlier initialize from surviving the
        // later merge.
        clearPreviousData()

        /**
         * Loading Resource Data
         */
        loadResource(context) {
            // Runs on the worker thread after the load, whether it succeeded or failed, so the
            // setter validates against loaded languages; until then the previous display code
            // stays in effect.
            this.displayLanguageCode = displayLanguageCode
        }
    }

    private fun loadResource(context: Context, callback: () -> Unit) {
        // The timed load blocks, so it runs off the caller's thread; the container and
        // displayLanguageCode are therefore written from this worker thread.
        thread {
            gamebaseStringLoader
                    .loadStringsWithTimeout(context, gamebaseStringSourceInfoPair.second)
                    .let { loadResult ->
                        when (loadResult.isSuccess) {
                            true -> {
                                Logger.d("GamebaseLanguage",
                                        "Loading GamebaseStrings via ${gamebaseStringSourceInfoPair.first} Success.")
                                // On failure nothing is merged, so right after initialize the
                                // container stays empty and the setter falls back to "en".
                                gamebaseLocalizedStringContainer.merge(loadResult.container)
                            }
                            false -> {
                                Logger.w("GamebaseLanguage", """
                    Loading GamebaseStrings via ${gamebaseStringSourceInfoPair.first}
                    Failed: ${loadResult.exception?.toString()}
                    """)
                            }
                        }
                    }

            callback()
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        Logger.v("GamebaseLanguage", "DeviceLanguageCode is updated to ${launchingInfo.deviceLanguageCodeFromLaunching} by launchingInfo.")

        // A null or blank launching code falls back to the locale code. The display language is
        // not re-validated here, so an earlier fallback choice stays as it is.
        deviceLanguageCodeFromLaunching = when {
            launchingInfo.deviceLanguageCodeFromLaunching.isNullOrBlank() -> {
                Logger.v("GamebaseLanguage",
                        "Device language code from launching is invalid(empty)." +
                                "DeviceLanguageCode is updated to $deviceLanguageCodeFromLocaleUtil.")

                deviceLanguageCodeFromLocaleUtil
            }
            else -> {
                Logger.v("GamebaseLanguage", "DeviceLanguageCode is updated to ${launchingInfo.deviceLanguageCodeFromLaunching} by launchingInfo.")

                launchingInfo.deviceLanguageCodeFromLaunching
            }
        }
    }
}
