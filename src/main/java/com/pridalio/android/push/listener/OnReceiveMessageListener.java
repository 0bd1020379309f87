package com.pridalio.android.push.listener;

import android.support.annotation.NonNull;

import com.pridalio.android.push.message.ToastPushMessage;

/**
 * Listener interface for receiving messages.
 */
public interface OnReceiveMessageListener extends PushListener {
    /**
     * This method will be called when the application receives a message.
     *
     * @param message The {@link ToastPushMessage} instance.
     * @param isBackground {@code true} if the application is in background, otherwise {@code false}.
     */
    public void onReceive(@NonNull ToastPushMessage message, boolean isBackground);
}
