/*
 * Process-wide singleton that stores analytics events in a file-backed blocking queue and sends
 * them from a background thread while the network is connected. enqueue writes to the queue on a
 * named executor rather than on the caller's thread. DispatchThread takes events one at a time,
 * sends each with EventSender, and re-enqueues any failed event at the back. A network receiver
 * starts the thread on connect and interrupts it on disconnect, and both actions lock on the
 * dispatcher, so it refers to at most one worker at a time.
 */
package com.pridalio.android.push.analytics.delivery;

import android.content.Context;
import android.net.NetworkInfo;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.network.NetworkManager;
import com.pridalio.android.network.NetworkReceiver;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.queue.BlockingObjectQueue;
import com.pridalio.android.push.analytics.queue.QueueFile;
import com.pridalio.android.push.concurrent.NamedExecutor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public class EventDispatcher {
    private static final String TAG = EventDispatcher.class.getSimpleName();
    private static final int BUFFER_SIZE = 1024 * 4;
    private static final String QUEUE_PATH = "toast/push/analytics-queue";
    private static EventDispatcher instance;

    private final Executor executor = new NamedExecutor("push-analytics").getExecutor();
    private final BlockingObjectQueue<AnalyticsEvent> queue;

    @Nullable
    private DispatchThread worker;

    private EventDispatcher(@NonNull final Context context) throws IOException {
        // The queue is opened before any worker can start, because the worker reads from it. An
        // IOException from QueueFile ends construction before anything is assigned to instance.
        queue = new BlockingObjectQueue<>(new QueueFile(new File(context.getFilesDir(), QUEUE_PATH),
                                                        BUFFER_SIZE,
                                                        true), new EventSerializer());

        // The application context is kept because the receiver and the worker outlive whatever
        // context the caller passed in.
        final Context applicationContext = context.getApplicationContext();

        if (NetworkManager.isConnected(applicationContext)) {
            startWorker(applicationContext);
        }

        NetworkManager.registerReceiver(applicationContext, new NetworkReceiver() {
            @Override
            public void onReceive(final NetworkInfo networkInfo) {
                // A null NetworkInfo counts as disconnected and stops the worker.
                final boolean connected = networkInfo != null && networkInfo.isConnected();

                if (connected) {
                    startWorker(applicationContext);
                } else {
                    stopWorker();
                }
            }
        });
    }

    public static EventDispatcher getInstance(@NonNull final Context context) throws IOException {
        // The class lock makes sure only one instance is created even when first calls race. Only
        // the first caller's context is ever used.
        synchronized (EventDispatcher.class) {
            if (instance == null) {
                instance = new EventDispatcher(context);
            }

            return instance;
        }
    }

    private void stopWorker() {
        synchronized (this) {
            // Interrupting ends the worker's loop. Clearing the reference means the next connect
            // creates a new thread.
            if (worker != null) {
                worker.stopThread();
                worker = null;
            }
        }
    }

    private void startWorker(@NonNull final Context context) {
        synchronized (this) {
            // A new thread is made when none exists or the old one is dead or interrupted, because
            // a finished Thread cannot be started again.
            if (worker == null || !worker.isRunning()) {
                worker = new DispatchThread(context);
                worker.start();
            }
        }
    }

    @AnyThread
    public void enqueue(@NonNull final AnalyticsEvent event) {
        // This check keeps invalid events out of the stored queue, and it also applies to failed
        // events that the worker re-enqueues.
        if (event.isValid()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        queue.put(event);
                    } catch (final InterruptedException e) {
                        PushLog.e(TAG, "Failed to put event", e);
                    }
                }
            });
        }
    }

    private class DispatchThread extends Thread {
        @NonNull
        private final Context context;

        DispatchThread(@NonNull final Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            while (isRunning()) {
                try {
                    final AnalyticsEvent event = queue.take();

                    // An invalid event taken from the queue is dropped, not re-queued. A failed
                    // read or conversion of the queue file's head gives null, which is skipped.
                    if (event != null && event.isValid()) {
                        final EventSender sender = new EventSender(context, event);
                        final boolean result = sender.send();

                        // Put the event back so that it is sent again later.
                        if (!result) {
                            // The retry goes through the executor to the back of the queue, so
                            // other waiting events are tried before this one comes up again.
                            enqueue(event);
                        }
                    }

                    // The 10 ms pause spaces out requests. Like take, it throws
                    // InterruptedException when stopThread interrupts the thread.
                    sleep(10);
                } catch (final InterruptedException e) {
                    // Catching InterruptedException clears the interrupt flag. Setting it again
                    // makes isRunning return false, so the loop ends instead of calling take
                    // again.
                    currentThread().interrupt();
                }
            }
        }

        boolean isRunning() {
            // isAlive is false until start() runs, so a thread that was created but never started
            // does not count as running.
            return isAlive() && !isInterrupted();
        }

        void stopThread() {
            interrupt();
        }
    }
}
