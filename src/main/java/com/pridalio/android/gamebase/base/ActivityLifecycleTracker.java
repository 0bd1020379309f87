/*
 * Tracks whether the app has any started activity by counting starts and stops through one set of
 * Application lifecycle callbacks, and reports the 0-to-1 and back-to-0 edges to a single
 * listener. startTracking must run once before the count means anything; isInForeground and
 * isInBackground only read it. The count, the flag and the listener are static, so every caller in
 * the process shares them.
 */
package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycleTracker {
    public interface ForegroundListener {
        void onEnterForeground();
        void onEnterBackground();
    }

    /**
     * Set by the first startTracking call and never cleared, so callbacks are registered at most
     * once per process.
     */
    private static AtomicBoolean tracking = new AtomicBoolean(false);
    private static AtomicInteger activityCount = new AtomicInteger(0);
    /**
     * One listener at a time; setForegroundListener replaces it and null turns notifications off.
     */
    private static ForegroundListener listener;

    public static void startTracking(Application application) {
        // compareAndSet lets only the first caller through even if two threads race; later calls,
        // even with another Application, only log.
        if (tracking.compareAndSet(false, true) == false) {
            Logger.d("ActivityLifecycleTracker", "Tracking is already in progress.");

            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.d("ActivityLifecycleTracker", "onActivityCreated: " + activity.toString());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityDestroyed: " + activity.toString());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityPaused: " + activity.toString());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityResumed: " + activity.toString());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Logger.d("ActivityLifecycleTracker", "onActivitySaveInstanceState: " + activity.toString());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityStarted: " + activity.toString());
                // getAndIncrement returns the old value, so only the step from 0 to 1 fires
                // onEnterForeground; a second activity starting takes the count to 2 quietly.
                if (activityCount.getAndIncrement() == 0) {
                    Logger.d("ActivityLifecycleTracker", "onEnterForeground");

                    if (listener != null) {
                        listener.onEnterForeground();
                    }
                }

                Logger.d("ActivityLifecycleTracker", "Activity count: " + activityCount.get());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityStopped: " + activity.toString());
                // Clamping to 0 keeps the count from going negative when a stop has no counted
                // start, e.g. tracking began while an activity was already started: 0 becomes -1,
                // is reset to 0, and onEnterBackground still fires.
                if (activityCount.decrementAndGet() <= 0) {
                    activityCount.set(0);

                    Logger.d("ActivityLifecycleTracker", "onEnterBackground");

                    if (listener != null) {
                        listener.onEnterBackground();
                    }
                }
                Logger.d("ActivityLifecycleTracker", "Activity count: " + activityCount.get());
            }
        });
    }

    public static void setForegroundListener(ForegroundListener listener) {
        ActivityLifecycleTracker.listener = listener;
    }

    /**
     * True before any activity has started, including before startTracking runs.
     */
    public static boolean isInBackground() {
        return activityCount.get() <= 0;
    }

    public static boolean isInForeground() {
        return activityCount.get() > 0;
    }
}
