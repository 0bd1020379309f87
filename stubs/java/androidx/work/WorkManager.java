/*
 * Stand-in for androidx.work (work-runtime, served only as an AAR), not part of the product:
 * runs enqueued periodic work on a background thread, the first time at once and then once per
 * interval on the device's clock (the main looper's, as the system's job scheduling), each time
 * only when its constraints hold. Set up by the WorkManagerInitializer provider at application start.
 */
package androidx.work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkManager {
    private static final String TAG = "WM-WorkManager";
    private static WorkManager instance;

    private final Context context;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "WorkManager");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Runnable> scheduled = new ArrayList<>();

    private WorkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        // Calling initialize a second time cancels the old instance's ticks and replaces that
        // instance here, whereas the library's initialize throws IllegalStateException once it is
        // already initialized.
        if (instance != null) {
            instance.cancelAllWork();
            instance.executor.shutdown();
        }
        instance = new WorkManager(context);
    }

    public static synchronized WorkManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("WorkManager is not initialized properly: its initializer did not run");
        }
        return instance;
    }

    public synchronized void cancelAllWork() {
        for (Runnable tick : scheduled) {
            clock.removeCallbacks(tick);
        }
        scheduled.clear();
    }

    public synchronized void enqueue(WorkRequest request) {
        // Every request is cast to PeriodicWorkRequest, so a one-time request throws
        // ClassCastException here; the library also runs one-time work.
        long interval = ((PeriodicWorkRequest) request).intervalMillis;
        int[] attempt = {0};
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                executor.execute(() -> WorkManager.this.run(request, attempt[0]++));
                clock.postDelayed(this, interval);
            }
        };
        scheduled.add(tick);
        clock.post(tick);
    }

    private void run(WorkRequest request, int attempt) {
        // A run whose network constraint fails is skipped until the next interval, whereas the
        // library holds the work until its constraints hold.
        if (!constraintsMet(request.constraints)) {
            Log.i(TAG, "constraints not met, skipping " + request.workerClass.getName());
            return;
        }
        try {
            ListenableWorker worker = request.workerClass
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.id, attempt));
            worker.runWork();
        } catch (Exception e) {
            Log.e(TAG, "work failed: " + request.workerClass.getName(), e);
        }
    }

    private boolean constraintsMet(Constraints constraints) {
        if (constraints.getRequiredNetworkType() != NetworkType.CONNECTED) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
