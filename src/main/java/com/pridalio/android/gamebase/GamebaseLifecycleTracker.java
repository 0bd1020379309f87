/*
 * Singleton that passes app foreground and background changes to any number of listeners.
 * startTracking hooks ActivityLifecycleTracker into the application and sets this object as its
 * foreground listener. Each change is then forwarded to every registered listener. Listeners are
 * kept in a HashSet, so duplicates are dropped and the call order is not defined.
 */
package com.pridalio.android.gamebase;

import android.app.Application;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashSet;
import java.util.Set;

final class GamebaseLifecycleTracker implements ActivityLifecycleTracker.ForegroundListener {

    private final Set<ActivityLifecycleTracker.ForegroundListener> observers = new HashSet<>();

    private static class LifecycleTrackerHolder {
        private static final GamebaseLifecycleTracker instance = new GamebaseLifecycleTracker();
    }

    private GamebaseLifecycleTracker() {
    }

    public static GamebaseLifecycleTracker getInstance() {
        return LifecycleTrackerHolder.instance;
    }


    @Override
    public void onEnterForeground() {
        Logger.d("GamebaseLifecycleTracker", "onEnterForeground()");

        // addListener rejects null, so the null check only guards entries that got in some other
        // way.
        for (ActivityLifecycleTracker.ForegroundListener foregroundListener : observers) {
            if (foregroundListener != null) {
                foregroundListener.onEnterForeground();
            }
        }
    }

    @Override
    public void onEnterBackground() {
        Logger.d("GamebaseLifecycleTracker", "onEnterBackground()");

        for (ActivityLifecycleTracker.ForegroundListener foregroundListener : observers) {
            if (foregroundListener != null) {
                foregroundListener.onEnterBackground();
            }
        }
    }

    /**
     * Returns false when the listener is already registered. Preconditions rejects null.
     */
    public boolean addListener(@NonNull ActivityLifecycleTracker.ForegroundListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        return observers.add(listener);
    }

    public boolean removeListener(@NonNull ActivityLifecycleTracker.ForegroundListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        return observers.remove(listener);
    }

    public void startTracking(Application application) {
        Logger.d("GamebaseLifecycleTracker", "startTracking()");

        ActivityLifecycleTracker.startTracking(application);
        // Passing this tracker as the listener routes each transition through the fan-out loops
        // above.
        ActivityLifecycleTracker.setForegroundListener(this);
    }
}
