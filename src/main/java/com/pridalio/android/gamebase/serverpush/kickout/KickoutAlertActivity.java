package com.pridalio.android.gamebase.serverpush.kickout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * 이 Activity에서는 킥 아웃 팝업 처리를 담당하고 다른 부분과는 분리되어 있다.<br>
 */
public class KickoutAlertActivity extends Activity {
    private AlertDialog alertDialog;
    private String stamp;

    /**
     * 이 액티비티가 종료되었을때 KickoutEventHandler의 콜백을 Resolve 시킨다.<br>
     */
    private void resolveCallback() {
        // The stamp comes from the launching intent and picks which pending kickout callback is
        // released.
        if (KickoutEventHandler.getCallback() != null) {
            KickoutEventHandler.getCallback().resolve(stamp);
        }
    }

    /**
     * 뒤로가기 버튼 키 이벤트를 처리한다.<br>
     */
    @Override
    public void onBackPressed() {
        // Ignore a back button.
    }

    /**
     * Acitixvity가 생성할떄 팝업 Dialog에 메세지를 Intent로부터 전달 받아 보여준다.<br>
     *
     * @param savedInstanceState Bundle save instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent clientIntent = getIntent();

        String alertTitle = clientIntent.getStringExtra("alertTitle");
        String alertMessage = clientIntent.getStringExtra("alertMessage");
        String alertButtonText = clientIntent.getStringExtra("alertButtonText");
        stamp = clientIntent.getStringExtra("stamp");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable and back is ignored, so the button is the only way out. It
        // finishes the activity, and onDestroy then resolves the callback.
        builder.setTitle(alertTitle)
                .setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton(alertButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Acitixvity가 파괴될떄 자기가 가진 자원을 해제한다.<br>
     */
    @Override
    protected void onDestroy() {
        Logger.d("KickoutAlertActivity", "Kickout Alert Activity is destroyed.");

        // Closes the dialog if it is still open, e.g. when the system destroys the activity
        // instead of the button.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        // Runs on every destroy, whether from the button or from the system, so the pending
        // kickout is always resolved once the popup goes away.
        resolveCallback();

        super.onDestroy();
    }
}
