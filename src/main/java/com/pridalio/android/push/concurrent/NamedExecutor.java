/*
 * Wraps one ExecutorService built by Executors.newSingleThreadExecutor with a custom thread
 * factory. Submitted tasks run one at a time, in submission order.
 */
package com.pridalio.android.push.concurrent;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A single worker thread executor whose daemon threads are named after the given name, e.g.
 * "push-api-1".
 */
public class NamedExecutor {

    private final ExecutorService executor;

    public NamedExecutor(@NonNull final String name) {
        // The counter belongs to each instance, so numbering starts at 1 per executor. A higher
        // number appears only when the worker dies and the pool replaces it.
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the process alive, so queued tasks can be dropped
                // when it exits.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    @NonNull
    public ExecutorService getExecutor() {
        return executor;
    }
}
