/*
 * Fetches string text over HTTP, treating the target as a URL and returning the response body, or
 * null on any failure. The call blocks, hence the worker-thread mark.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import android.support.annotation.WorkerThread

import com.pridalio.android.gamebase.base.log.Logger

import okhttp3.OkHttpClient
import okhttp3.Request

@WorkerThread
class NetworkStringLoader : AbstractStringLoader() {
    private val client: OkHttpClient = OkHttpClient.Builder().build()

    override fun load(context: Context, target: String): String? {
        return try {
            val request = Request.Builder().url(target).build()
            val response = client.newCall(request).execute()
            // A non-2xx response is closed here and gives null, so no body is read.
            if (!response.isSuccessful) {
                Logger.e("GamebaseStringLoader", "Could not load resource file via network.")
                response.close()
                return null
            }

            response.body()?.string()
        } catch (e: Exception) {
            Logger.e("GamebaseStringLoader", "Could not load resource file via network.")
            null
        }
    }
}
