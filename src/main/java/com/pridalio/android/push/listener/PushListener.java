package com.pridalio.android.push.listener;

/**
 * Base of the Push SDK's listeners. {@link PushListenerManager} holds one listener per {@link Type}.
 */
public interface PushListener {
    enum Type {
        CLICK_NOTIFICATION,
        RECEIVE_ACTION,
        RECEIVE_MESSAGE,
        DEPRECATED_RECEIVE_ACTION
    }
}
