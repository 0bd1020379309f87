/*
 * Shows the system permission dialog for the list that PermissionsUtil passes in and reports one
 * outcome back through PermissionsUtil.handleResult. onCreate starts the request with code 10.
 * onRequestPermissionsResult turns the grant results into SUCCESS or FAIL, and requestFinish
 * reports that result and closes the activity. If the activity is destroyed before that, onDestroy
 * reports DESTROY instead.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;

import jp.nyangrila.game.R;

/**
 * GetPermissionsActivity<br>
 * <p>
 * Description: Requests runtime permissions and reports the result to PermissionsUtil.
 */
public class GetPermissionsActivity extends Activity {
    /**
     * Set by requestFinish so that onDestroy knows a result was already reported and does not also
     * send DESTROY.
     */
    private boolean finished = false;

    /**
     * Reports before calling finish, so the caller's callback has already run by the time
     * onDestroy follows.
     */
    private void requestFinish(PermissionsUtil.PermissionResult result) {
        Logger.d("GetPermissionsActivity", "requestFinish(" + result.toString() + ")");

        PermissionsUtil.handleResult(result);

        finished = true;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("GetPermissionsActivity", "GetPermissionsActivity.onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_permissions);

        int currentApiVersion = Build.VERSION.SDK_INT;

        // Activity.requestPermissions exists only from Android 6.0. Older versions grant
        // permissions at install, so SUCCESS is reported straight away.
        if (currentApiVersion >= Build.VERSION_CODES.M) {
            try {
                // A missing extra gives a null list and a NullPointerException on the next line,
                // which the catch turns into FAIL.
                ArrayList<String> pemissionList = getIntent().getStringArrayListExtra(PermissionsUtil.EXTRA_PERMISSIONS);
                String[] permissions = pemissionList.toArray(new String[pemissionList.size()]);
                // Code 10 must match the case in onRequestPermissionsResult, which ignores any
                // other code.
                requestPermissions(permissions, 10);
            } catch (Exception ex) {
                Logger.w("GetPermissionsActivity", "Exception : " + ex.getMessage());
                requestFinish(PermissionsUtil.PermissionResult.FAIL);
            }
        } else {
            Logger.d("GetPermissionsActivity", "Can't request runtime permissions under OS 6.0.");
            requestFinish(PermissionsUtil.PermissionResult.SUCCESS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Covers the activity going away before any result was reported; PermissionsUtil turns
        // DESTROY into a failure for the caller.
        if (finished == false) {
            PermissionsUtil.handleResult(PermissionsUtil.PermissionResult.DESTROY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permissionReqestCode, String[] permissionString, int[] grantResults) {
        // Builds a log line such as "onRequestPermissionsResult(10, (android.permission.CAMERA,
        // android.permission.RECORD_AUDIO), (0, -1))", where 0 is PERMISSION_GRANTED and -1 is
        // PERMISSION_DENIED. Either list is left out when it is null or empty.
        StringBuilder logString = new StringBuilder("onRequestPermissionsResult(");
        logString.append(permissionReqestCode);

        if (permissionString != null && permissionString.length > 0) {
            logString.append(", (");

            boolean isFirst = true;
            for (String permission : permissionString) {
                if (!isFirst) {
                    logString.append(", ");
                }

                logString.append(permission);
                isFirst = false;
            }

            logString.append(")");
        }

        if (grantResults != null && grantResults.length > 0) {
            logString.append(", (");

            boolean isFirst = true;
            for (int gr : grantResults) {
                if (!isFirst) {
                    logString.append(", ");
                }

                logString.append(gr);
                isFirst = false;
            }

            logString.append(")");
        }

        logString.append(")");
        Logger.d("GetPermissionsActivity", logString.toString());

        // For any other request code the results are only logged, and the activity stays open with
        // nothing reported.
        switch (permissionReqestCode) {
            case 10:
                // A single denied entry fails the whole request. An empty result means the
                // request was interrupted and also fails.
                if (grantResults == null || grantResults.length == 0) {
                    requestFinish(PermissionsUtil.PermissionResult.FAIL);
                    return;
                }
                for (int permissionNum : grantResults) {
                    if (permissionNum != PackageManager.PERMISSION_GRANTED) {
                        Logger.d("GetPermissionsActivity", "permissionNum : " + permissionNum);
                        requestFinish(PermissionsUtil.PermissionResult.FAIL);
                        return;
                    }
                }

                requestFinish(PermissionsUtil.PermissionResult.SUCCESS);
                break;
        }
    }
}
