/*
 * requestPermission stores the listener in a static field and starts this activity with the
 * permission names. onCreate asks the system on API 23 and later, and otherwise hands the list
 * straight back. Both paths end in deliver, which passes the requested names, not the grant
 * results, to the listener, clears it and finishes, so the listener must check grants itself.
 */
package com.xl.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * An activity without a view that asks the system for the permissions and hands the result to
 * its listener.
 */
public final class PermissionActivity extends Activity {

    private static final String KEY_PERMISSIONS = "KEY_PERMISSIONS";
    private static final int REQUEST_CODE = 1;

    /**
     * Shared by all instances: a second request made before delivery overwrites the listener of
     * the first.
     */
    private static PermissionListener sPermissionListener;

    public static void requestPermission(Context context, String[] permissions, PermissionListener listener) {
        sPermissionListener = listener;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        // Starting an activity from a non-activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        if (Build.VERSION.SDK_INT >= 23 && permissions != null && sPermissionListener != null) {
            requestPermissions(permissions, REQUEST_CODE);
        } else {
            // Below API 23, or with no permissions or no listener, the system is not asked and the
            // list is returned at once.
            deliver(permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request comes back with empty arrays, so the requested list is re-checked.
        deliver(getIntent().getStringArrayExtra(KEY_PERMISSIONS));
    }

    private void deliver(String[] permissions) {
        PermissionListener listener = sPermissionListener;
        // Clearing the listener before the call means it runs at most once and is not held after
        // this activity finishes.
        sPermissionListener = null;
        if (listener != null) {
            listener.onRequestPermissionsResult(permissions);
        }
        finish();
    }

    public interface PermissionListener {
        void onRequestPermissionsResult(String[] permissions);
    }
}
