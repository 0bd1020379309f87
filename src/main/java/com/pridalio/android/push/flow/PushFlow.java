package com.pridalio.android.push.flow;

import android.support.annotation.AnyThread;

/**
 * A interface class that can be executed
 */
public interface PushFlow {
    /**
     * Execute the {@code PushFlow}
     */
    @AnyThread
    void execute();
}
