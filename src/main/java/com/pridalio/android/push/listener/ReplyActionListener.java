package com.pridalio.android.push.listener;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

/**
 * Listener interface for receiving incoming reply actions.
 */
@Deprecated
public interface ReplyActionListener extends PushListener
{
    /**
     * The result of a {@link ReplyActionListener} invocation.
     */
    @Deprecated
    public static class ReplyActionResult
    {
        /** The intent for reply action.*/
        @NonNull private Intent intent;

        /** The reply text.*/
        @NonNull private CharSequence userInput;

        /** The notification id of this notification */
        private int notificationId;

        /** The notification channel of this notification */
        @NonNull private String notificationChannel;

        /** The message extras. */
        @NonNull private Map<String, String> extras;

        /**
         * Values are kept exactly as passed. The intent and extras map are stored by reference, so
         * later changes made by the caller show through the getters.
         */
        public ReplyActionResult(@NonNull Intent intent, @NonNull CharSequence userInput,
                                 int notificationId, @Nullable String notificationChannel, @NonNull Map<String, String> extras)
        {
            this.intent = intent;
            this.userInput = userInput;
            this.notificationId = notificationId;
            this.notificationChannel = notificationChannel;
            this.extras = extras;
        }

        /**
         * Get the extras specified in the message.
         *
         * @return extras specified in the message.
         */
        @Deprecated
        @NonNull
        public Map<String, String> getExtras()
        {
            // This returns the same map that was given to the constructor, not a copy.
            return extras;
        }

        /**
         * Get intent for reply action.
         *
         * @return Intent for reply action
         */
        @Deprecated
        @NonNull
        public Intent getIntent()
        {
            return intent;
        }

        /**
         * Returns the channel id of the notification which the reply action refers to.
         *
         * @return the channel id of this notification.
         */
        @Deprecated
        @NonNull
        public String getNotificationChannel()
        {
            return notificationChannel;
        }

        /**
         * Returns the notification id of the notification which the reply action refers to.
         *
         * @return the notification id of this notification.
         */
        @Deprecated
        public int getNotificationId()
        {
            return notificationId;
        }

        /**
         * Get user input for remote input.
         *
         * @return user input
         */
        @Deprecated
        @NonNull
        public CharSequence getUserInput()
        {
            return userInput;
        }
    }

    /**
     * This method will be called when a reply action is pressed.
     *
     * @param context Context from receiver.
     * @param result Reply action result.
     */
    @Deprecated
    public void onReceiveReplyAction(@NonNull Context context, @NonNull ReplyActionResult result);
}
