package com.pridalio.android.logger.storage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.logger.LogBatch;

import java.io.IOException;

/**
 * A queue of stored log batches.
 */
interface LogStorage {

    /** Takes the first stored batch off the queue (it stays stored until deleted); null if none. */
    @Nullable
    LogBatch loadBatch() throws Exception;

    void saveBatch(@NonNull LogBatch batch) throws IOException;

    int count();

    boolean deleteBatch(@NonNull LogBatch batch);
}
