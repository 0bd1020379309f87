package com.pridalio.android.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Application info.
 */
public final class ApplicationInfo {
    /**
     * Static helpers only; never instantiated.
     */
    private ApplicationInfo() {
    }

    /**
     * Get the application label.
     *
     * @param context {@link Context}
     * @return the application label
     */
    @Nullable
    public static String getLabel(@NonNull final Context context) {
        // Fully qualified because this class shares the platform class's simple name. Null when
        // the package cannot be found, and then no label is looked up.
        android.content.pm.ApplicationInfo info = loadApplicationInfo(context);
        return info == null ? null : context.getPackageManager().getApplicationLabel(info).toString();
    }

    /**
     * Get the package information.
     *
     * @param context {@link Context}
     * @return the package information
     */
    @Nullable
    @SuppressLint("PackageManagerGetSignatures")
    public static PackageInfo getPackageInfo(@NonNull final Context context) {
        final String packageName = getPackageName(context);
        PackageInfo packageInfo = null;
        try {
            // GET_SIGNATURES also fills in the signing signatures. On NameNotFoundException the
            // trace is printed and null is returned, so callers must handle null.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Get the application package name.
     *
     * @param context {@link Context}
     * @return the application package name
     */
    public static String getPackageName(@NonNull final Context context) {
        return context.getPackageName();
    }

    /**
     * Get the application version code.
     *
     * @param context {@link Context}
     * @return the application version code
     */
    public static int getVersionCode(@NonNull final Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // Falls back to 0 when package info cannot be loaded, which callers cannot tell apart from
        // a real version code of 0.
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    /**
     * Get the application version name.
     *
     * @param context {@link Context}
     * @return the application version name
     */
    @Nullable
    public static String getVersionName(@NonNull final Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? null : packageInfo.versionName;
    }

    /**
     * Load application information.
     *
     * @param context {@link Context}
     * @return {@link android.content.pm.ApplicationInfo}, maybe null
     */
    @Nullable
    private static android.content.pm.ApplicationInfo loadApplicationInfo(@NonNull final Context context) {
        final String packageName = getPackageName(context);
        android.content.pm.ApplicationInfo applicationInfo = null;
        try {
            // Flags 0: no optional data is requested.
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationInfo;
    }
}
