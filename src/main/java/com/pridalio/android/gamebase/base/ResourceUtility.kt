/*
 * Reads bool and string values from Android resources by name. resolve looks up the id, reads the
 * value through the matching reader and returns a new typed Resource, or EmptyResource when the
 * read throws NotFoundException. readString and readBoolean build on it and fall back to the
 * caller's default. The logError flag picks how failures are logged: stack traces and warnings
 * when true, verbose logs when false.
 */
package com.pridalio.android.gamebase.base

import android.content.Context
import android.content.res.Resources
import com.pridalio.android.gamebase.base.log.Logger

private val RESOURCE_ID_LOOKUP: (Context, String, String) -> Int = { context, name, type ->
    Utility.getResourceId(context, name, type)
}

private val RESOURCE_STRING_READER: (Context, Int) -> String = { context, id ->
    context.resources.getString(id)
}

private val RESOURCE_BOOLEAN_READER: (Context, Int) -> Boolean = { context, id ->
    context.resources.getBoolean(id)
}

private const val TAG = "ResourceUtility"

// Returns EmptyResource when the resource cannot be found.
internal fun resolve(context : Context, res : Resource, logError : Boolean = true) : Resource {
    // The id lookup runs before the try, so the NotFoundException handler covers only the reader
    // calls.
    val id = RESOURCE_ID_LOOKUP(context, res.name, res.type)
    return try {
        when (res) {
            is Resource.StringResource -> {
                Resource.StringResource(res.name, RESOURCE_STRING_READER(context, id))
            }
            is Resource.BoolResource -> {
                Resource.BoolResource(res.name, RESOURCE_BOOLEAN_READER(context, id))
            }
            else -> res
        }
    } catch (e: Resources.NotFoundException) {
        if (logError) {
            e.printStackTrace()
        } else {
            Logger.v(TAG, "${res.name} is not exist : ${e.message}")
        }
        Resource.EmptyResource
    }
}

internal fun readString(context : Context, key : String, defaultValue : String?, logError: Boolean = true) : Pair<String?, GamebaseException?> {
    val value = resolve(context, Resource.StringResource(key, ""), logError = logError).let {
        when (it) {
            is Resource.StringResource -> it
            else -> null
        }
    }?.value

    // A missing resource resolves to EmptyResource, which leaves value null here. An empty or
    // whitespace-only string is treated the same way, so the caller gets the default together with
    // an INVALID_PARAMETER error.
    if (value.isNullOrBlank()) {
        val errorMsg = "Failed to read '$key'."
        if (logError) {
            Logger.w(TAG, errorMsg)
        } else {
            Logger.v(TAG, errorMsg)
        }
        return defaultValue to GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.ResourceUtility", GamebaseError.INVALID_PARAMETER, errorMsg)
    } else {
        return value to null
    }
}

internal fun readBoolean(context : Context, key : String, defaultValue : Boolean, logError: Boolean = true) : Boolean {
    var value : Boolean = defaultValue

    // On EmptyResource the default is kept, and unlike readString no error is returned.
    resolve(context, Resource.BoolResource(key, false), logError = logError).let {
        if (it is Resource.BoolResource) {
            value = it.value
        } else {
            if (logError) {
                Logger.w(TAG, "Failed to read '$key'.")
            } else {
                Logger.v(TAG, "Failed to read '$key'.")
            }
        }
    }
    return value
}
