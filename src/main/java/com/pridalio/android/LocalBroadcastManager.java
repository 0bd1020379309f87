/*
 * Keeps a process-wide list of receiver and filter pairs and delivers matching intents to them.
 * getInstance makes the one instance from the application context. registerReceiver and
 * unregisterReceiver change the list under its lock. sendBroadcast picks the matching receivers
 * under that same lock, then posts their calls to the main looper.
 */
package com.pridalio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts intents to receivers registered in this process only. Receivers are called on the
 * main thread, after the sending call has returned.
 */
public final class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context context;
    private final Handler handler;
    /**
     * Guarded by its own monitor. The same receiver may appear more than once, and each entry is
     * delivered separately.
     */
    private final List<Registration> registrations = new ArrayList<>();

    private LocalBroadcastManager(@NonNull Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @NonNull
    public static LocalBroadcastManager getInstance(@NonNull Context context) {
        synchronized (LocalBroadcastManager.class) {
            if (instance == null) {
                // The application context is kept, so the instance never holds the caller's
                // activity; calls after the first ignore their context argument.
                instance = new LocalBroadcastManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    public void registerReceiver(@NonNull BroadcastReceiver receiver, @NonNull IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Registration(receiver, filter));
        }
    }

    public void unregisterReceiver(@NonNull BroadcastReceiver receiver) {
        synchronized (registrations) {
            // Walks backwards so that removing an entry does not shift the next one out of the
            // loop's reach. Every entry of the receiver, compared by identity, is removed.
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).receiver == receiver) {
                    registrations.remove(i);
                }
            }
        }
    }

    /**
     * Sends the intent to every receiver whose filter matches it.
     *
     * @return true if at least one receiver matched
     */
    public boolean sendBroadcast(@NonNull final Intent intent) {
        // Receivers are copied out under the lock, so they run without it and may register or
        // unregister from onReceive; one unregistered after this send still gets this intent.
        final List<BroadcastReceiver> receivers = new ArrayList<>();
        synchronized (registrations) {
            for (Registration registration : registrations) {
                int match = registration.filter.match(intent.getAction(),
                        intent.resolveTypeIfNeeded(context.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager");
                // A negative result from IntentFilter.match means no match.
                if (match >= 0) {
                    receivers.add(registration.receiver);
                }
            }
        }
        if (receivers.isEmpty()) {
            return false;
        }
        // Posting delays delivery until the main looper's current work returns, even when
        // sendBroadcast itself runs on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : receivers) {
                    receiver.onReceive(context, intent);
                }
            }
        });
        return true;
    }

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }
}
