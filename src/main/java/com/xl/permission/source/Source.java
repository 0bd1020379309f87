/*
 * Gives subclasses a common way to supply a Context and start activities, and asks the platform
 * whether a permission rationale should be shown. The rationale check uses the PackageManager from
 * getContext() and looks up its method by reflection at run time.
 */
package com.xl.permission.source;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public abstract class Source {

    public abstract Context getContext();

    public abstract void startActivityForResult(Intent intent, int requestCode);

    public abstract void startActivity(Intent intent);

    public final boolean isShowRationalePermission(String permission) {
        // Runtime permission rationale only exists from API 23, so older devices always get false.
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        PackageManager pm = getContext().getPackageManager();
        Class clazz = pm.getClass();
        try {
            // The lookup is on the PackageManager's runtime class. A missing method, a failed
            // invoke or any other exception in this block all give false.
            Method localMethod = clazz.getMethod("shouldShowRequestPermissionRationale", new Class[]{String.class});
            if (!localMethod.isAccessible()) {
                localMethod.setAccessible(true);
            }
            Object ret = localMethod.invoke(pm, new Object[]{permission});
            return Boolean.valueOf(ret.toString()).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }
}
