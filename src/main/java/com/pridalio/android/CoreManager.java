package com.pridalio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the core jobs on one worker thread, and decides whether a keyed job may run again: a keyed
 * job runs at most once per {@link #PERIOD_MILLIS}, remembered across starts.
 */
class CoreManager {

    private static final String PREFERENCES_NAME = "com.pridalio.core.CoreManager.Preferences";
    private static final long PERIOD_MILLIS = 24L * 60 * 60 * 1000;

    private static CoreManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private CoreManager() {
    }

    @NonNull
    static synchronized CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    /**
     * Runs the job on the worker, unless its key has run within the period since it was asked
     * for, and records its key as run.
     */
    void execute(@NonNull final Context context, @NonNull final String key, @NonNull final Runnable runnable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!shouldRun(context, key)) {
                    return;
                }
                runnable.run();
                preferences(context).edit().putLong(key, System.currentTimeMillis()).apply();
            }
        });
    }

    void execute(@NonNull Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Returns whether the job of this key has not run within the period.
     */
    boolean shouldRun(@NonNull Context context, @NonNull String key) {
        long last = preferences(context).getLong(key, 0L);
        long now = System.currentTimeMillis();
        return last > now || now - last >= PERIOD_MILLIS;
    }

    private static SharedPreferences preferences(@NonNull Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
