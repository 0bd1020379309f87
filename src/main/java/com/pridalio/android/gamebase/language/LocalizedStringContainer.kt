/*
 * Holds parsed string tables keyed by lowercased language code and answers lookups by language or
 * by string key. Tables come in from raw JSON, from single tables or from other containers. Every
 * entry path lowercases the language code before storing or reading, so 'EN' and 'en' address one
 * entry. A later put for the same code replaces the earlier table.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.language.BaseLocalizedStringContainer
import com.pridalio.android.gamebase.base.log.Logger

class LocalizedStringContainer : BaseLocalizedStringContainer {
    companion object {
        private const val TAG = "GamebaseLocalizedStringContainer"
    }

    /**
     * This is a linked map, so getLanguageCodes lists languages in the order they were first
     * added, and replacing a language keeps its place.
     */
    private val stringsByLanguage: MutableMap<String, LocalizedStrings> = linkedMapOf()

    override fun getLanguageCodes(): List<String> = stringsByLanguage.keys.toList()

    /**
     * Returns the live backing map, so callers see later changes.
     */
    override fun getLocalizedStringsMap(): Map<String, LocalizedStrings> = stringsByLanguage

    fun merge(gamebaseLocalizedStringContainer: LocalizedStringContainer) {
        val otherContainerMap = gamebaseLocalizedStringContainer.getLocalizedStringsMap()
        // Where a language is in both containers, the other container's table wins.
        stringsByLanguage.putAll(otherContainerMap)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun addStrings(gamebaseLocalizedStrings: LocalizedStrings) {
        val language = gamebaseLocalizedStrings.languageCode.toLowerCase()
        put(language, gamebaseLocalizedStrings.strings)
    }

    fun put(languageCode: String, localizedStringsMap: Map<String, String>) {
        val language = languageCode.toLowerCase()
        stringsByLanguage[language] = LocalizedStrings(language, localizedStringsMap)
    }

    fun putAll(localizedStringsMap: Map<String, Map<String, String>>) {
        for (entry in localizedStringsMap.entries) {
            val language = entry.key.toLowerCase()
            this.stringsByLanguage[language] = LocalizedStrings(language, entry.value)
        }
    }

    // Values of the key per language, leaving out languages that only yield the default value
    override fun getValuesByLanguage(localizedStringKey: String): Map<String, String> {
        val localizedStrings = mutableMapOf<String, String>()
        for ((language, value) in stringsByLanguage) {
            // Example: with en {title: Play} and ko {}, looking up title gives {en=Play}. The ko
            // table is skipped because it falls back to '-'. Any language whose stored value is
            // literally '-' is skipped as well.
            if (value.getString(localizedStringKey) != value.defaultValue) {
                localizedStrings[language] = value.getString(localizedStringKey)
            }
        }
        return localizedStrings
    }

    fun clear() {
        stringsByLanguage.clear()
    }

    fun loadRawJson(localizedRawStrings: String) {
        val data = try {
            // Parse errors are logged, and the container is left unchanged.
            JsonUtil.fromJson(localizedRawStrings, Map::class.java) as MutableMap<String, Map<String, String>>
        } catch (e: Exception) {
            Logger.e(TAG, "Could not load resource file. This file does not exist or has invalid format.")
            mutableMapOf()
        }
        putAll(data)
    }

    fun hasLanguage(languageCode: String): Boolean {
        val language = languageCode.toLowerCase()
        return stringsByLanguage[language] != null
    }

    override fun getStrings(languageCode: String): LocalizedStrings {
        val language = languageCode.toLowerCase()
        return getOrCreateStrings(language)
    }

    override fun getOrCreateStrings(languageCode: String): LocalizedStrings {
        val language = languageCode.toLowerCase()
        // A missing language yields a new empty table that is not stored, so hasLanguage stays
        // false for it.
        return stringsByLanguage[language] ?: LocalizedStrings(language, linkedMapOf())
    }
}
