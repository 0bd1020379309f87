package com.pridalio.android.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.Map;

/**
 * A utility class for converting to a {@link ToastPushMessage} from a {@link RemoteMessage} object for FCM
 */
public class FcmMessageConverter {
    private static final String TAG = FcmMessageConverter.class.getSimpleName();

    private RemoteMessage message;

    /**
     * Create a instance
     *
     * @param message a {@link RemoteMessage}
     */
    public FcmMessageConverter(RemoteMessage message) {
        this.message = message;
    }

    /**
     * Convert the {@link RemoteMessage} to {@link ToastPushMessage}
     *
     * @param context context
     * @return the {@link ToastPushMessage} object for FCM
     */
    public ToastPushMessage convert(Context context) {
        // Only the data payload is read. title and body come from its "title" and "body" keys, are
        // null when absent, and the whole map is passed on as well.
        Map<String, String> data = message.getData();

        // For FCM
        String title = data.get("title");
        String body = data.get("body");

        return new ToastPushMessage(context, "FCM", title, body, data);
    }
}
