/*
 * Below API 23 every permission counts as granted, since grants then come with installation.
 * Otherwise each one is checked for this process and uid, and the first not granted makes the
 * result false; an empty list gives true.
 */
package com.xl.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * The system's record of the grant.
 */
public final class StandardChecker implements PermissionChecker {

    @Override
    public boolean hasPermission(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
