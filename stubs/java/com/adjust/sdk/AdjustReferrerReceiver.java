/*
 * Stand-in for the Adjust SDK's install-referrer receiver (served only as an AAR), not part of the
 * product: records the referrer the store's INSTALL_REFERRER broadcast carries.
 */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            Adjust.referrers.add(referrer);
        }
    }
}
