/*
 * Stand-in for androidx.work (work-runtime, served only as an AAR), not part of the product:
 * what a worker is created with.
 */
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {
    final UUID id;
    final int runAttemptCount;

    WorkerParameters(UUID id, int runAttemptCount) {
        this.id = id;
        this.runAttemptCount = runAttemptCount;
    }
}
