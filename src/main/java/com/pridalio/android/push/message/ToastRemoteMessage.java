/*
 * Pairs a received ToastPushMessage with the notification channel id it will be posted to and an
 * optional sender id; after construction only the channel id can change.
 */
package com.pridalio.android.push.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ToastRemoteMessage {

    @NonNull
    private String channelId;

    @NonNull
    private final ToastPushMessage message;

    @Nullable
    private final String senderId;

    public ToastRemoteMessage(@NonNull String channelId, @NonNull ToastPushMessage message, @Nullable String senderId) {
        this.channelId = channelId;
        this.message = message;
        this.senderId = senderId;
    }

    @NonNull
    public String getChannelId() {
        return channelId;
    }

    @NonNull
    public ToastPushMessage getMessage() {
        return message;
    }

    @Nullable
    public String getSenderId() {
        return senderId;
    }

    /**
     * Only the channel changes here; the message and sender id keep the values given to the
     * constructor.
     */
    public void setChannelId(@NonNull String channelId) {
        this.channelId = channelId;
    }
}
