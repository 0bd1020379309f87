package com.xl.permission;

import android.content.Context;

import java.util.List;

/**
 * Explains why the permissions are needed, then goes on with the executor's execute or cancel.
 */
public interface Rationale {
    void showRationale(Context context, List<String> permissions, RequestExecutor executor);
}
