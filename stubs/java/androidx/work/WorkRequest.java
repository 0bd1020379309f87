/*
 * Stand-in for androidx.work (work-runtime, served only as an AAR), not part of the product:
 * a request to run a worker class under constraints.
 */
package androidx.work;

import java.util.UUID;

public abstract class WorkRequest {
    final UUID id = UUID.randomUUID();
    final Class<? extends ListenableWorker> workerClass;
    final Constraints constraints;

    WorkRequest(Class<? extends ListenableWorker> workerClass, Constraints constraints) {
        this.workerClass = workerClass;
        this.constraints = constraints;
    }
}
