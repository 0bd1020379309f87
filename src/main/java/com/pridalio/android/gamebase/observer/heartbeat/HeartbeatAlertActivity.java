/*
 * Shows a ban alert dialog whose texts come from intent extras, then hands the received stamp back
 * to the heartbeat handler when the activity is destroyed. The dialog cannot be cancelled and the
 * back key is ignored, so the close button is the only way out for the user. Resolution happens in
 * onDestroy, so the pending callback fires whether the activity ends through the button or is
 * destroyed by the system.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;

public class HeartbeatAlertActivity extends Activity {
    private AlertDialog alertDialog;
    private String stamp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String title = intent.getStringExtra("alertTitle");
        String message = intent.getStringExtra("alertMessage");
        String buttonText = intent.getStringExtra("alertButtonText");
        // Kept so onDestroy can tell the resolver which pending callback to complete.
        stamp = intent.getStringExtra("stamp");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HeartbeatAlertActivity.this);

        alertDialogBuilder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Finishing the activity leads to onDestroy, which resolves the pending
                        // heartbeat callback.
                        finish();
                    }
                });

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Left empty so the back key cannot finish the activity while the alert is shown.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    private void notifyResolver() {
        // Reads the static resolver set by the most recently constructed heartbeat handler; it is
        // null if none has been created.
        HeartbeatObservableActionHandler.HeartbeatResolver resolver = HeartbeatObservableActionHandler.getResolver();

        if (null != resolver) {
            resolver.resolve(stamp);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d("HeartbeatAlertActivity", "Heartbeat Alert Activity is destroyed.");

        // Dismisses the dialog before destruction so its window is not left attached to a
        // destroyed activity.
        if (null != alertDialog) {
            alertDialog.dismiss();
        }

        // Runs on every destruction path; resolution removes the stamp's entries, so a stamp that
        // is already resolved produces no second callback.
        notifyResolver();
        super.onDestroy();
    }
}
