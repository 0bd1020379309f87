package com.xl.permission;

/**
 * Goes on with a request after its rationale: execute asks the system, cancel ends it as denied.
 */
public interface RequestExecutor {
    void execute();

    void cancel();
}
