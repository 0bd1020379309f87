/*
 * Opens the link stored with the button, after the base execute has cancelled the notification and
 * informed listeners; a failure is only logged.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.notification.util.NotificationUtils;

public class OpenUrlAction extends NotificationAction {

    private static final String TAG = OpenUrlAction.class.getSimpleName();

    @Override
    public void execute(@NonNull Context context, @NonNull NotificationActionIntent actionIntent) {
        super.execute(context, actionIntent);

        // Null when the intent had no OPEN_URL_LINK parameter; it is passed to openURL unchanged,
        // and a false result is only logged.
        String url = actionIntent.getParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK);
        if (!NotificationUtils.openURL(context, url)) {
            PushLog.e(TAG, "Failed to open url: " + url);
        }
    }
}
