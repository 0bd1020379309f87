package com.pridalio.android.push.listener;

import android.support.annotation.NonNull;

import com.pridalio.android.push.message.ToastPushMessage;

/**
 * Listener interface for receiving notification clicks.
 */
public interface OnClickListener extends PushListener {
    /**
     * This method will be called when a notification is clicked.
     *
     * @param message The {@link ToastPushMessage} instance.
     */
    public void onClick(@NonNull ToastPushMessage message);
}
