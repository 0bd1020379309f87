/*
 * The message lists the permission names one per line, and the dialog cannot be dismissed by back
 * or outside taps. The positive button opens this package's details page in system settings for a
 * result, while the negative button only closes the dialog. Whether the permissions were granted
 * there has to be checked again in the activity's onActivityResult.
 */
package com.xl.permission.def;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

import jp.nyangrila.game.R;

/**
 * For permissions denied for good: a dialog that opens the app's settings page, which returns to
 * the activity's onActivityResult with request code 101.
 */
public class DefaultPermissionSetting {

    /**
     * The activity's onActivityResult must test against this code to recognise the return from
     * settings.
     */
    public static final int REQUEST_CODE_SETTING = 101;

    private final Activity mActivity;

    public DefaultPermissionSetting(Activity activity) {
        this.mActivity = activity;
    }

    public void showSetting(List<String> permissions) {
        String message = mActivity.getString(R.string.permission_setting_message,
                TextUtils.join("\n", permissions));
        new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setTitle(R.string.permission_title)
                .setMessage(message)
                .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A package: URI names this app, so the settings page opens on its own
                        // details.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null));
                        mActivity.startActivityForResult(intent, REQUEST_CODE_SETTING);
                    }
                })
                .setNegativeButton(R.string.permission_cancel, null)
                .show();
    }
}
