package com.xl.permission.checker;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Stricter than the standard check: a granted permission whose app-op is not allowed (switched
 * off by the user or the device) counts as denied too.
 */
public final class DoubleChecker implements PermissionChecker {

    private static final PermissionChecker STANDARD_CHECKER = new StandardChecker();

    @Override
    public boolean hasPermission(Context context, String... permissions) {
        if (!STANDARD_CHECKER.hasPermission(context, permissions)) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        for (String permission : permissions) {
            String op = AppOpsManager.permissionToOp(permission);
            if (op != null && appOps != null) {
                int mode = appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
                if (mode == AppOpsManager.MODE_IGNORED || mode == AppOpsManager.MODE_ERRORED) {
                    return false;
                }
            }
        }
        return true;
    }
}
