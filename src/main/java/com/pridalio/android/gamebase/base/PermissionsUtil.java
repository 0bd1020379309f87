/*
 * Runs a runtime permission request through a separate activity and hands its outcome back to the
 * caller. requestPermissions stores the caller's callback in a static field and starts
 * GetPermissionsActivity with the permission list as an extra. That activity later calls
 * handleResult, which fires the stored callback once and clears it. Only one request can be
 * pending, since a new request replaces the stored callback. checkPermissions reads the current
 * grant state without starting anything.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * PermissionsUtil<br>
 * <p>
 * Description: This class provides utility methods for the Permission module.
 */
public class PermissionsUtil {
    /**
     * DESTROY is sent when the activity is destroyed before producing a result; handleResult
     * treats it the same as FAIL.
     */
    public enum PermissionResult {
        SUCCESS,
        FAIL,
        DESTROY
    }

    public interface Callback {
        void onSuccess();

        void onFailure(GamebaseException e);
    }

    public final static String EXTRA_PERMISSIONS = "permissions";

    /**
     * Guards callback, which requestPermissions writes and handleResult reads and clears.
     */
    private static final Object LOCK = new Object();
    private static Callback callback = null;

    public static void requestPermissions(@NonNull Context context, @NonNull List<String> permissions, @Nullable Callback callback) {
        Logger.d("PermissionsUtil", "requestPermission permissions : " + permissions);

        // A null or empty list fails at once through the callback, without storing it or starting
        // the activity.
        if (permissions == null || permissions.size() == 0) {
            Logger.w("PermissionsUtil", "Please put permissions in array.");

            if (callback != null) {
                callback.onFailure(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.PermissionsUtil", GamebaseError.INVALID_PARAMETER, "Please put permissions in array."));
            }

            return;
        }

        synchronized (LOCK) {
            PermissionsUtil.callback = callback;
        }

        // Copied into an ArrayList because putStringArrayListExtra takes that type.
        ArrayList<String> permissionsArray = new ArrayList<String>(permissions);

        Intent intent = new Intent(context, GetPermissionsActivity.class);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, permissionsArray);

        context.startActivity(intent);
    }

    public static void handleResult(PermissionResult result) {
        Logger.d("PermissionsUtil", "onRequestPermission(" + result.toString() + ")");

        // The callback runs while LOCK is held and is then cleared, so a later result, such as
        // DESTROY after finish, finds null and is dropped.
        synchronized (LOCK) {
            if (callback != null) {
                if (result == PermissionResult.SUCCESS) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(GamebaseError.newError("com.pridalio.android.gamebase.base.PermissionsUtil", GamebaseError.USER_PERMISSION));
                }

                callback = null;
            }
        }
    }

    /**
     * Returns true only if every permission is granted; an empty list gives false, and below
     * Android 6.0 nothing is checked and true is returned.
     */
    public static boolean checkPermissions(@NonNull Context context, @NonNull List<String> permissions) {
        Logger.d("PermissionsUtil", "checkPermissions ");
        boolean result = true;

        if (permissions.size() == 0) {
            Logger.w("PermissionsUtil", "permissions are empty");
            result = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stops at the first permission that is not granted.
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Logger.w("PermissionsUtil", "requestPermissions : " + permission);
                    result = false;
                    break;
                }
            }
        } else {
            Logger.d("PermissionsUtil", "Can't check permissions under OS 6.0.");
        }

        return result;
    }
}
