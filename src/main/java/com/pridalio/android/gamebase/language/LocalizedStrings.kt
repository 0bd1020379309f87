/*
 * Wraps one language's key-to-text map and answers lookups, returning defaultValue ('-' unless
 * given) for any key the map lacks.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.language.BaseLocalizedStrings

class LocalizedStrings(
    val languageCode: String,
    val strings: Map<String, String>,
    val defaultValue: String = "-"
) : BaseLocalizedStrings {

    override fun getLocalizedStringKeys(): List<String> {
        return strings.keys.toList()
    }

    override fun getString(localizedStringKey: String): String {
        return strings[localizedStringKey] ?: defaultValue
    }
}
