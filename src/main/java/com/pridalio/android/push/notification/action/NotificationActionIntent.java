/*
 * An Intent subclass that carries one notification action to NotificationActionReceiver and back.
 * Builder, used by NotificationActionButtons, targets the receiver class. The public constructor
 * wraps a received intent once fromIntent has checked and read its extras. Both constructors end
 * in fillIntent, which writes the fields as extras under fixed keys and each optional parameter
 * under its enum name, so fromIntent can rebuild the same values on the receiving side.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

class NotificationActionIntent extends Intent {

    /**
     * fillIntent writes with these keys and fromIntent reads with them, so a key changed in one
     * place alone makes every received action fail to parse.
     */
    protected static final String EXTRA_NOTIFICATION_ID = "toast.push.action.notification.id";
    protected static final String EXTRA_NOTIFICATION_CHANNEL = "toast.push.action.notification.channel";
    protected static final String EXTRA_MESSAGE = "toast.push.action.message";
    protected static final String EXTRA_ACTION_TYPE = "toast.push.action.type";
    /**
     * Optional string extras, each stored under its constant's name, so renaming a constant
     * changes its extra key.
     */
    protected enum IntentParameter { REPLY_INPUT_ID, OPEN_URL_LINK }

    private static final String TAG = NotificationActionIntent.class.getSimpleName();

    private final PushAction.ActionType actionType;
    private final int notificationId;
    @NonNull
    private final String notificationChannel;
    @NonNull
    private final ToastPushMessage message;
    @NonNull
    private final EnumMap<IntentParameter, String> parameters;

    /**
     * Used by fromIntent. super(baseIntent) copies the received intent, and ReplyAction reads
     * RemoteInput results from this wrapper, so it relies on that copy. fillIntent then rewrites
     * the parsed extras and replaces the data URI.
     */
    public NotificationActionIntent(@NonNull Intent baseIntent, PushAction.ActionType actionType, int notificationId,
                                    @NonNull String notificationChannel, @NonNull ToastPushMessage message,
                                    @NonNull EnumMap<IntentParameter, String> parameters) {
        super(baseIntent);
        this.actionType = actionType;
        this.notificationId = notificationId;
        this.notificationChannel = notificationChannel;
        this.message = message;
        this.parameters = parameters;
        fillIntent();
    }

    /**
     * setActionType must be called before build, because fillIntent calls toString on the action
     * type. The component is always NotificationActionReceiver.
     */
    private NotificationActionIntent(Builder builder) {
        super(builder.context, NotificationActionReceiver.class);
        this.actionType = builder.actionType;
        this.notificationId = builder.notificationId;
        this.notificationChannel = builder.notificationChannel;
        this.message = builder.message;
        this.parameters = builder.parameters;
        fillIntent();
    }

    /**
     * Returns null when any of the four required extras is absent, the id is negative, the channel
     * is null or empty, or the message extra is not a ToastPushMessage.
     */
    @Nullable
    public static NotificationActionIntent fromIntent(@NonNull Intent intent) {
        if (!intent.hasExtra(EXTRA_ACTION_TYPE)
                || !intent.hasExtra(EXTRA_NOTIFICATION_ID)
                || !intent.hasExtra(EXTRA_NOTIFICATION_CHANNEL)
                || !intent.hasExtra(EXTRA_MESSAGE)) {
            return null;
        }

        PushAction.ActionType actionType = PushAction.ActionType.from(intent.getStringExtra(EXTRA_ACTION_TYPE));

        // The check rejects only negative ids: 0 and 5 pass, while -3 or the -1 fallback return
        // null.
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        if (notificationId < 0) {
            PushLog.e(TAG, "notification id MUST be positive");
            return null;
        }

        String notificationChannel = intent.getStringExtra(EXTRA_NOTIFICATION_CHANNEL);
        if (TextUtils.isEmpty(notificationChannel)) {
            return null;
        }

        Parcelable savedParcelable = intent.getParcelableExtra(EXTRA_MESSAGE);
        // instanceof is also false for a null parcel, so a missing or differently typed message is
        // rejected here.
        if (!(savedParcelable instanceof ToastPushMessage)) {
            return null;
        }

        ToastPushMessage message = (ToastPushMessage)savedParcelable;

        EnumMap<IntentParameter, String> parameters = new EnumMap<>(IntentParameter.class);
        // Parameters are optional: only keys present among the extras are copied into the map.
        for (IntentParameter param : IntentParameter.values()) {
            if (intent.hasExtra(param.toString())) {
                parameters.put(param, intent.getStringExtra(param.toString()));
            }
        }

        return new NotificationActionIntent(intent, actionType, notificationId, notificationChannel, message, parameters);
    }

    /**
     * Runs last in both constructors, so these values overwrite any matching extras copied from a
     * base intent. The random URI set at the end makes each instance unequal under
     * Intent.filterEquals, which keeps PendingIntents built with the same request code from
     * replacing one another.
     */
    private void fillIntent() {
        putExtra(EXTRA_ACTION_TYPE, actionType.toString());
        putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        putExtra(EXTRA_NOTIFICATION_CHANNEL, notificationChannel);
        putExtra(EXTRA_MESSAGE, message);

        // Each parameter goes in under its enum name, for example OPEN_URL_LINK, which is the key
        // fromIntent looks for.
        for (Map.Entry<IntentParameter, String> entry : parameters.entrySet()) {
            putExtra(entry.getKey().toString(), entry.getValue());
        }

        //make the intent unique
        setData(new Uri.Builder()
                .scheme("notification")
                .authority("action")
                .appendQueryParameter("uuid", UUID.randomUUID().toString())
                .build());
    }

    @NonNull
    public PushAction.ActionType getActionType() {
        return actionType;
    }

    @Nullable
    public String getParameter(IntentParameter param) {
        return parameters.get(param);
    }

    public int getNotificationId() {
        return notificationId;
    }

    @NonNull
    public String getNotificationChannel() {
        return notificationChannel;
    }

    @NonNull
    public ToastPushMessage getMessage() {
        return message;
    }

    /**
     * Returns the backing map itself. Changes made to it are not written back into the extras,
     * since fillIntent has already run.
     */
    @NonNull
    public EnumMap<IntentParameter, String> getParameters() {
        return parameters;
    }

    /**
     * Unset fields stay 0 or null, and parameters starts empty.
     */
    protected static class Builder {
        private PushAction.ActionType actionType;
        private int notificationId;
        private String notificationChannel;
        private ToastPushMessage message;
        private Context context;
        private EnumMap<IntentParameter, String> parameters;

        Builder(@NonNull Context context) {
            this.context = context;
            parameters = new EnumMap<>(IntentParameter.class);
        }

        /**
         * No range check here: a negative id builds, but fromIntent rejects it when the broadcast
         * arrives.
         */
        public Builder setNotificationId(int id) {
            this.notificationId = id;
            return this;
        }

        public Builder setActionType(PushAction.ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setMessage(ToastPushMessage message) {
            this.message = message;
            return this;
        }

        /**
         * Putting the same parameter twice keeps the last value.
         */
        public Builder putParameter(IntentParameter param, String value) {
            parameters.put(param, value);
            return this;
        }

        public Builder setNotificationChannel(String notificationChannel) {
            this.notificationChannel = notificationChannel;
            return this;
        }

        public NotificationActionIntent build() {
            return new NotificationActionIntent(this);
        }
    }
}
