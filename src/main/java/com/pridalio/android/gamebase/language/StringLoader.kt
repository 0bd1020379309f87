package com.pridalio.android.gamebase.language

import android.content.Context

/**
 * Loads a text resource (localized strings, stability settings) from where its target names.
 */
interface StringLoader {
    fun load(context: Context, target: String): String?
}
