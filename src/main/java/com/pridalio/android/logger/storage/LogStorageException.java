package com.pridalio.android.logger.storage;

import java.util.concurrent.ExecutionException;

/**
 * A storage operation failed; the cause is the failure of the operation itself.
 */
public class LogStorageException extends Exception {

    private static final long serialVersionUID = 1L;

    public LogStorageException(ExecutionException e) {
        super(e.getCause() != null ? e.getCause() : e);
    }
}
