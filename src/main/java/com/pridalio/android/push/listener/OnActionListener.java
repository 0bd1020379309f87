package com.pridalio.android.push.listener;

import android.support.annotation.NonNull;

/**
 * Listener interface for receiving notification actions.
 */
public interface OnActionListener extends PushListener {
    /**
     * This method will be called when a notification action is received.
     *
     * @param action The {@link PushAction} instance.
     */
    public void onAction(@NonNull PushAction action);
}
