/*
 * Stand-in for androidx.work (work-runtime, served only as an AAR), not part of the product:
 * the base of the workers WorkManager runs.
 */
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    final Context appContext;
    final WorkerParameters workerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
        this.workerParams = workerParams;
    }

    /** Runs the work on WorkManager's background thread. */
    abstract Result runWork();

    public abstract static class Result {
        Result() {
        }

        public static Result success() {
            return new Success();
        }

        static final class Success extends Result {
        }
    }
}
