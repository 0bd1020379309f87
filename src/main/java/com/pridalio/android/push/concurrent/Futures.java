package com.pridalio.android.push.concurrent;

import android.support.annotation.AnyThread;

import java.util.concurrent.Future;

/**
 * Helper utilities for creating {@link Future}s
 */
public class Futures {
    /**
     * Only static factories; never instantiated.
     */
    private Futures() {
    }

    /**
     * Return a {@link Future} instance which has already been completed with the given value
     *
     * @param value value to complete with, can be {@code null}
     * @param <TResult> the type for the result value
     * @return ImmediateFuture which has already been completed with the given value
     */
    @AnyThread
    public static <TResult> Future<TResult> immediate(TResult value) {
        // The returned future is done at once. get() hands back the value, null included, without
        // blocking.
        ImmediateFuture<TResult> future = new ImmediateFuture<TResult>(value);
        return future;
    }
}
