/*
 * Passes each non-null broadcast intent it receives, together with its context, on to
 * StarBroadcastHandleService.CreateService.
 */
package com.melvovo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvovo.services.StarBroadcastHandleService;

public class StarInstallBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent){
        if(intent!=null)
        	StarBroadcastHandleService.CreateService(context, intent);
    }
}
