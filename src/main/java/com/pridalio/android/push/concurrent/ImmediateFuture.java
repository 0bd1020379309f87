package com.pridalio.android.push.concurrent;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A {@code Future} implementation which is "complete" when it is created (i.e. it always already
 * holds its result).
 *
 * <p>Although all of the Future's methods indicate that it may block, none of them actually do.
 *
 * @param <TResult> The type of this futures result value.
 */
final class ImmediateFuture<TResult> implements Future<TResult> {
    /**
     * Set once by the constructor and never reassigned.
     */
    private TResult value;

    /**
     * Construct a new immediate future from the supplied value
     *
     * @param value the value or {@code null}
     */
    public ImmediateFuture(@Nullable TResult value) {
        this.value = value;
    }

    /**
     * Cancelling an immediate future does nothing.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Always false: there is nothing left to cancel, and isCancelled() stays false afterwards.
        return false;
    }

    /**
     * Get the value from this immediate future
     *
     * @return the value
     */
    @Override
    public TResult get()
            throws InterruptedException, ExecutionException {
        return value;
    }

    /**
     * Get the value from this immediate future
     *
     * @return the value
     */
    @Override
    public TResult get(long timeout, @NonNull TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // timeout and unit are ignored; this never waits and never throws TimeoutException.
        return value;
    }

    /**
     * An {@code ImmediateFuture} is always done.
     *
     * @return {@code true}
     */
    @Override
    public boolean isDone() {
        return true;
    }

    /**
     * An {@code ImmediateFuture} is never cancelled.
     *
     * @return {@code false}
     */
    @Override
    public boolean isCancelled() {
        return false;
    }
}
