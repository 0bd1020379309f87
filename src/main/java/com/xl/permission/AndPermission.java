package com.xl.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.xl.permission.source.ActivitySource;

import java.util.Arrays;
import java.util.List;

/**
 * <p>Entry of the permission requests.</p>
 */
public class AndPermission {

    public static Request with(Activity activity) {
        return new MRequest(new ActivitySource(activity));
    }

    /**
     * True when one of the permissions is denied for good: the system no longer asks the user
     * (no rationale is to be shown for it), so only the settings page can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        if (Build.VERSION.SDK_INT < 23 || !(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        for (String permission : deniedPermissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAlwaysDeniedPermission(Context context, String... deniedPermissions) {
        return hasAlwaysDeniedPermission(context, Arrays.asList(deniedPermissions));
    }
}
