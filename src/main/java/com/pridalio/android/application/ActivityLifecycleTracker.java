/*
 * Registers one set of lifecycle callbacks for the process and counts activities between their
 * start and stop. startTracking may be called many times, but only the first call registers.
 * isForeground reads the count, which moves from 0 to 1 on entering the foreground and back to 0
 * on leaving it.
 */
package com.pridalio.android.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pridalio.android.ToastLog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks whether any activity of the app is started (the app is in the foreground) by counting
 * started minus stopped activities.
 */
public final class ActivityLifecycleTracker {

    private static final String TAG = "ActivityLifecycleTracker";

    private static final AtomicBoolean tracking = new AtomicBoolean(false);
    private static final AtomicInteger activityCount = new AtomicInteger(0);

    private ActivityLifecycleTracker() {
    }

    public static void startTracking(Application application) {
        // compareAndSet lets only the first caller register, so a second call cannot make each
        // start count twice.
        if (!tracking.compareAndSet(false, true)) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // getAndIncrement returns the count from before this start, so only the step from
                // 0 to 1 logs the foreground.
                if (activityCount.getAndIncrement() == 0) {
                    ToastLog.d(TAG, "Entered the foreground.");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The check keeps the count from going below zero when a stop arrives without a
                // counted start, as for an activity that was already started before tracking
                // began.
                if (activityCount.get() > 0 && activityCount.decrementAndGet() == 0) {
                    ToastLog.d(TAG, "Entered the background.");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static boolean isForeground() {
        return activityCount.get() > 0;
    }
}
