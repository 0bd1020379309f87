package com.pridalio.android.gamebase.base.language

import com.pridalio.android.gamebase.language.LocalizedStrings

/**
 * The localized UI strings of every language the SDK has loaded.
 */
interface BaseLocalizedStringContainer {
    fun getLanguageCodes(): List<String>

    fun getLocalizedStringsMap(): Map<String, LocalizedStrings>

    fun getValuesByLanguage(localizedStringKey: String): Map<String, String>

    fun getStrings(languageCode: String): LocalizedStrings

    fun getOrCreateStrings(languageCode: String): LocalizedStrings
}
