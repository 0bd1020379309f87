package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Wraps a single filter name, constructible only within this module.
 */
data class LogFilter internal constructor(
        val name: String
) : ValueObject()
