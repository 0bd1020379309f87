/*
 * Polls launching status at a fixed rate on a caller-supplied executor. On each tick it asks
 * LaunchingClient for the status and forwards every successful result to the single registered
 * listener. start schedules the polling task only when no handle is held. stop cancels the task
 * and clears the handle so that start can schedule it again, and isScheduled reports whether a
 * handle is held.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Scheduler for checking launching status.
 */
public final class LaunchingScheduler {
    private final LaunchingClient client;
    private final ScheduledExecutorService executor;
    private final long intervalMillis;

    /**
     * Non-null exactly while polling is scheduled; isScheduled looks only at this field.
     */
    private ScheduledFuture scheduledFuture;
    private LaunchingStatusUpdateListener listener;

    public LaunchingScheduler(@NonNull LaunchingClient client,
                              @NonNull ScheduledExecutorService executor, long intervalMillis) {
        this.client = client;
        this.executor = executor;
        this.intervalMillis = intervalMillis;
    }

    /**
     * With no listener set, fetched statuses are dropped.
     */
    private void notifyListener(LaunchingStatus launchingStatus) {
        if (listener != null) {
            listener.onUpdate(launchingStatus);
        }
    }

    private void fetchStatus() {
        Logger.d("LaunchingScheduler", "onScheduled()");
        GamebaseDataCallback callback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus launchingStatus, GamebaseException error) {
                // Failed checks are ignored; the fixed-rate task keeps running, so the next tick
                // asks again.
                if (error == null) {
                    notifyListener(launchingStatus);
                }
            }
        };

        client.requestGetLaunchingStatus(callback);
    }

    /**
     * Starts scheduler for checking launching status.
     *
     */
    public void start() {
        Logger.d("LaunchingScheduler", "startSchedule()");

        if (!isScheduled()) {
            final long executorInterval = intervalMillis;
            // The initial delay equals the period, so the first check comes one interval after
            // start rather than immediately: with 30000 ms, checks run at 30 s, 60 s, 90 s and so
            // on. A period of zero or less makes scheduleAtFixedRate throw
            // IllegalArgumentException.
            scheduledFuture = executor.scheduleAtFixedRate(new Runnable() {
                @Override public void run() {
                    fetchStatus();
                }
            }, executorInterval, executorInterval, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Sets scheduler listener.
     *
     * @param listener status changed listener
     */
    public void setListener(LaunchingStatusUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Stops scheduler for checking launching status.
     */
    public void stop() {
        Logger.d("LaunchingScheduler", "stopSchedule()");
        if (scheduledFuture != null) {
            // cancel(false) lets a check that is already running finish instead of interrupting
            // it.
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
    }

    /**
     * Returns whether the scheduler is scheduled or not.
     *
     * @return true if scheduler is scheduled, false otherwise
     */
    public boolean isScheduled() {
        return scheduledFuture != null;
    }

    @Override protected void finalize() throws Throwable {
        super.finalize();
        Logger.d("LaunchingScheduler", "finalize()");
    }
}
