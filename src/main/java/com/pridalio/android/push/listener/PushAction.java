/*
 * Describes one user action on a shown notification: the button type pressed, the notification's
 * id and channel, the message it carried, and any text the user typed. Instances come only from
 * Builder, whose build() hands the builder to the private constructor; that constructor copies its
 * fields and rejects a missing channel or message.
 */
package com.pridalio.android.push.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.ToastPushMessage;

/**
 * This class represents the action of the notification.
 */
public class PushAction
{
    /**
     * The type of notification button.
     */
    public static enum ActionType
    {
        REPLY, // Reply 버튼
        OPEN_APP, // 앱 실행 버튼
        OPEN_URL, // 인터넷 브라우저 실행 버튼
        DISMISS; // Dismiss 버튼

        /**
         * Maps a button type to the action constant with the same name. UNKNOWN is rejected first,
         * and any other button type whose name has no matching constant makes valueOf throw
         * IllegalArgumentException.
         */
        @NonNull
        public static ActionType from(@NonNull ButtonInfo.ButtonType buttonType) {
            if (buttonType == ButtonInfo.ButtonType.UNKNOWN) {
                throw new IllegalArgumentException(buttonType.name() + "is not support action type.");
            }
            return from(buttonType.name());
        }

        /**
         * Lookup uses the exact, case-sensitive constant name, so "REPLY" gives REPLY and "reply"
         * makes valueOf throw IllegalArgumentException. Null or empty input throws before valueOf
         * is reached.
         */
        @NonNull
        public static ActionType from(@Nullable String type) {
            if (TextUtils.isEmpty(type)) {
                throw new IllegalArgumentException("ActionType can not be null or empty.");
            }
            return ActionType.valueOf(type);
        }
    }

    /**
     * 버튼 타입
     */
    @NonNull private final ActionType actionType;

    /**
     * 노티피케이션 아이디
     */
    private int notificationId;

    /**
     * 노티피케이션 채널
     */
    @NonNull private final String notificationChannel;

    /**
     * 알림 메시지
     */
    @NonNull private final ToastPushMessage message;

    /**
     * 사용자가 입력한 값
     */
    @Nullable private CharSequence userText;

    /**
     * The setters accept nulls, so a missing channel or message surfaces only here, when build()
     * is called.
     */
    private PushAction(@NonNull Builder builder) {
        if (builder.notificationChannel == null || builder.message == null) {
            throw new IllegalArgumentException("notificationChannel and message can not bil null.");
        }
        this.actionType = builder.actionType;
        this.notificationId = builder.notificationId;
        this.notificationChannel = builder.notificationChannel;
        this.message = builder.message;
        this.userText = builder.userText;
    }

    /**
     * The action type is fixed when the builder is created. The notification id defaults to 0 and
     * the user text to null when their setters are not called.
     */
    @NonNull
    public static Builder newBuilder(@NonNull ActionType actionType) {
        return new Builder(actionType);
    }

    /**
     * 버튼 타입을 반환한다.
     *
     * @return 버튼 타입
     */
    @NonNull
    public ActionType getActionType()
    {
        return actionType;
    }

    @NonNull
    public ToastPushMessage getMessage() {
        return message;
    }

    @NonNull
    public String getNotificationChannel() {
        return notificationChannel;
    }

    public int getNotificationId() {
        return notificationId;
    }

    @Nullable
    public CharSequence getUserText() {
        return userText;
    }

    @Override
    public String toString()
    {
        return "PushAction{" + "actionType='" + actionType.name() + '\'' +
                ", notificationId=" + notificationId +
                ", notificationChannel='" + notificationChannel + '\'' +
                ", message=" + message.toString() +
                ", userText=" + userText +
                '}';
    }

    /**
     * Setters return this so calls can be chained. Each build() call creates a new PushAction from
     * the builder's current values.
     */
    public static class Builder
    {
        public static final String TAG = "PushAction$Builder";
        @NonNull private final ActionType actionType;
        private int notificationId;
        @Nullable private String notificationChannel;
        @Nullable private ToastPushMessage message;
        @Nullable private CharSequence userText;

        public Builder(@NonNull ActionType actionType) {
            this.actionType = actionType;
        }

        public PushAction build() {
            return new PushAction(this);
        }

        public Builder setMessage(@Nullable ToastPushMessage message) {
            this.message = message;
            return this;
        }

        public Builder setNotificationChannel(@Nullable String channel) {
            this.notificationChannel = channel;
            return this;
        }

        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public Builder setUserText(@Nullable CharSequence userText) {
            this.userText = userText;
            return this;
        }
    }
}
