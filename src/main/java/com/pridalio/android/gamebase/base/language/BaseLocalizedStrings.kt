package com.pridalio.android.gamebase.base.language

/**
 * The localized UI strings of one language.
 */
interface BaseLocalizedStrings {
    fun getLocalizedStringKeys(): List<String>

    fun getString(localizedStringKey: String): String
}
