package com.xl.permission.checker;

import android.content.Context;

public interface PermissionChecker {
    /** True when every one of the permissions is granted. */
    boolean hasPermission(Context context, String... permissions);
}
