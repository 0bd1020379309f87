/*
 * Runs a subclass's load of string text for a target, either directly or on a one-off background
 * thread with a three-second wait, and turns the text into a LocalizedStringsResult. Subclasses
 * supply only load, and the helpers here call it and decide between success and failure. Each
 * timed call creates, owns and shuts down its own single-thread executor.
 */
package com.pridalio.android.gamebase.language

import android.content.Context

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

abstract class AbstractStringLoader : StringLoader {
    companion object {
        /**
         * This is the upper bound, in milliseconds, that both timed helpers wait for the load
         * before giving up.
         */
        private const val TIMEOUT_MILLIS = 3000L
    }

    abstract override fun load(context: Context, target: String): String?

    fun loadStringWithTimeout(context: Context, target: String): String? {
        val executorService: ExecutorService = Executors.newSingleThreadExecutor()

        val loadStringCallable = Callable {
            load(context, target)
        }

        val future = executorService.submit(loadStringCallable)

        return try {
            // Any failure, including the 3000 ms timeout or an exception thrown inside load,
            // cancels the task with interruption and yields null.
            future.get(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            future.cancel(true)
            null
        } finally {
            // This runs on every path. Shutdown stops new work but lets a still-running load
            // finish on its thread.
            executorService.shutdown()
        }
    }

    fun loadStrings(context: Context, target: String): LocalizedStringsResult {
        val result = load(context, target)
        return if (result != null) {
            LocalizedStringsResult.success(result)
        } else {
            // A null load becomes a failure whose container is empty.
            LocalizedStringsResult.failure(null)
        }
    }

    fun loadStringsWithTimeout(context: Context, target: String): LocalizedStringsResult {
        val executorService: ExecutorService = Executors.newSingleThreadExecutor()

        val loadStringCallable = Callable {
            loadStrings(context, target)
        }

        val future = executorService.submit(loadStringCallable)

        return try {
            future.get(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            future.cancel(true)
            // Each failure branch returns an empty container and carries the caught exception. An
            // ExecutionException wraps whatever loadStrings threw.
            LocalizedStringsResult.failure(null, e)
        } catch (e: ExecutionException) {
            future.cancel(true)
            LocalizedStringsResult.failure(null, e)
        } catch (e: TimeoutException) {
            future.cancel(true)
            LocalizedStringsResult.failure(null, e)
        } catch (e: Exception) {
            future.cancel(true)
            LocalizedStringsResult.failure(null, e)
        } finally {
            executorService.shutdown()
        }
    }
}
