/*
 * Lists the permission names one per line in a dialog that back and outside taps cannot close. The
 * request therefore goes on only through a button: continue calls the executor's execute and
 * cancel calls its cancel. The dialog and its text come from the constructor's context, which must
 * be able to show a dialog.
 */
package com.xl.permission.def;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.xl.permission.Rationale;
import com.xl.permission.RequestExecutor;

import java.util.List;

import jp.nyangrila.game.R;

/**
 * A dialog naming the permissions: continue asks the system, cancel ends the request as denied.
 */
public class DefaultRationale implements Rationale {

    private final Context mContext;

    public DefaultRationale(Context context) {
        this.mContext = context;
    }

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        String message = mContext.getString(R.string.permission_rationale_message,
                TextUtils.join("\n", permissions));
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(R.string.permission_title)
                .setMessage(message)
                .setPositiveButton(R.string.permission_resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.execute();
                    }
                })
                .setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.cancel();
                    }
                })
                .show();
    }
}
