/*
 * Public entry point that builds and starts a permission request and passes the outcome to a
 * StarPermissionListener as one semicolon-joined string. Building, setting callbacks and start()
 * all run inside runOnUiThread, so callers may call request from any thread. A UnityRationale is
 * attached, so any rationale step goes through it. Each action turns the permission list it
 * receives into a string and forwards it only if a listener was given.
 */
package com.xl.permission.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.xl.permission.Action;
import com.xl.permission.AndPermission;
import com.xl.permission.Request;
import com.xl.permission.def.UnityRationale;
import com.xl.permission.listener.StarPermissionListener;

import java.util.List;

public class StarReqestPermission {
    public static void request(final Activity activity, final String[] permissions,final StarPermissionListener listener){
        // runOnUiThread runs the block at once when already on the UI thread, and otherwise posts
        // it there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityRationale rationale = new UnityRationale();
                Request request = AndPermission.with(activity)
                        .permission(permissions)
                        .rationale(rationale);
                request.onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        System.out.println("StarReqestPermission====onGranted");
                        // Example: ["A", "B"] becomes "A;B". An empty list gives "".
                        String perString = TextUtils.join(";",permissions.toArray(new String[permissions.size()]));
                        if(listener!=null)
                            listener.onGranted(perString);
                    }
                });
                request.onDenied(new Action() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        System.out.println("StarReqestPermission====onDenied");
                        String perString = TextUtils.join(";",permissions.toArray(new String[permissions.size()]));
                        if(listener!=null)
                            listener.onDenied(perString);
                    }
                });
                // Fires the granted or denied action at most once, either at once or after the
                // rationale or the system dialog.
                request.start();
            }
        });
    }
}
