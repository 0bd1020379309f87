package com.pridalio.android.logger;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Logs stored and sent together; the id names the file they are kept in.
 */
public class LogBatch extends ArrayList<LogData> {

    private static final long serialVersionUID = -2300813946245741392L;

    private final UUID id;

    public LogBatch(@NonNull UUID id, @NonNull List<LogData> logs) {
        super(logs);
        this.id = id;
    }

    @NonNull
    public UUID getId() {
        return id;
    }
}
