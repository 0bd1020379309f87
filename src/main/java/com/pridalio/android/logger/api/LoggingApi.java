package com.pridalio.android.logger.api;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

/**
 * Sends logs to the log collector.
 */
public interface LoggingApi {

    @NonNull
    @WorkerThread
    LogResult send(@NonNull LogRequest request) throws LoggingException;

    /**
     * @return a client that sends over HTTP
     */
    @NonNull
    static LoggingApi newClient() {
        return new LoggingClient();
    }
}
