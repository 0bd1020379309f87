/*
 * Reads string text from a raw resource in the app's package, named by the target minus its
 * extension. It returns null when the resource cannot be found or read.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import android.support.annotation.WorkerThread

import com.pridalio.android.gamebase.base.log.Logger

import java.io.BufferedReader
import java.io.InputStreamReader

@WorkerThread
class ResourceStringLoader : AbstractStringLoader() {
    companion object {
        private const val TAG = "GamebaseStringLoader"
    }

    override fun load(context: Context, target: String): String? {
        var resourceName = target
        // Raw resources are looked up without their file extension
        if (resourceName.lastIndexOf(".") >= 0) {
            // Only the last extension is dropped: 'lang.ko.json' becomes 'lang.ko', and a name
            // with no dot is used as is.
            resourceName = resourceName.substring(0, resourceName.lastIndexOf("."))
        }

        return try {
            val resources = context.resources
            // getIdentifier returns 0 for an unknown name, and openRawResource then throws, which
            // the catch turns into null.
            val inputStream = resources.openRawResource(
                resources.getIdentifier(
                    resourceName,
                    "raw",
                    context.packageName
                )
            )

            val text = BufferedReader(InputStreamReader(inputStream)).readText()
            inputStream.close()
            text
        } catch (e: Exception) {
            Logger.e(TAG, "Could not load resource file. This file does not exist or has invalid format.")
            null
        }
    }
}
