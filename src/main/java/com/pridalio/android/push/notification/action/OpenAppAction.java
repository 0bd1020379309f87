/*
 * Opens the host app's launcher activity after the base execute has cancelled the notification and
 * informed listeners.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

public class OpenAppAction extends NotificationAction {

    @Override
    public void execute(@NonNull Context context, @NonNull NotificationActionIntent actionIntent) {
        super.execute(context, actionIntent);

        String packageName = context.getPackageName();
        // Asks the package manager for this package's own launcher entry, so the app opens at its
        // main screen.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        context.startActivity(launchIntent);
    }
}
