/*
 * Keeps one shared helper per process that wraps the system notification service and a private
 * preferences store. The store holds the generated toast channel id, the user's chosen channel id
 * and name, and the default options as JSON. A message is posted along the path postMessage →
 * ensureToastChannelId → postMessageToChannel → postMessageToChannelWithIntent, which hands a
 * NotificationPoster a callback that leads back to notify. The id "toast-default-channel" stands
 * for the generated toast channel and is resolved only when needed. On API 26+ that channel is
 * rebuilt under a new random id when it is missing or the default options change.
 */
package com.pridalio.android.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A utility class handle Android OS channels and display notifications.
 */
public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();
    /**
     * Name of the private preferences file that holds every key below, so channel choices and
     * default options survive a process restart.
     */
    private static final String PREFERENCES_NAME = "com.pridalio.Notification.Preferences";
    private static final String USER_CHANNEL_ID_KEY = "user-channel-id";
    private static final String USER_CHANNEL_NAME_KEY = "user-channel-name";
    private static final String TOAST_CHANNEL_ID_KEY = "toast-channel-id";
    private static final String DEFAULT_OPTIONS_KEY = "default-options";
    private static final String unsupportedServiceMessage =
            NotificationManager.class.getSimpleName() + " is not a supported system service";

    /**
     * Created by the first getInstance call and returned unchanged by every later call, whatever
     * context is passed.
     */
    private static NotificationHelper instance;

    @NonNull
    private Context appContext;
    @NonNull
    private SharedPreferences preferences;
    /**
     * Stays null when getSystemService returns null; every method that uses it checks for null
     * first and logs unsupportedServiceMessage instead.
     */
    @Nullable
    private NotificationManager notificationManager;
    /**
     * Loaded once in the constructor and replaced only by setDefaultOptions; NotificationPoster
     * reads it through getDefaultOptions for every notification it builds.
     */
    @NonNull
    private ToastNotificationOptions defaultOptions;

    private NotificationHelper(@NonNull Context context) {
        // Keeping the application context rather than the caller's context stops the long-lived
        // singleton from holding on to a short-lived Activity.
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Object service = appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (service != null) {
            notificationManager = (NotificationManager) service;
        }

        ToastNotificationOptions options = null;

        // Stored JSON that is absent or malformed leaves options null, so the fallback below
        // supplies freshly built defaults rather than failing construction.
        String json = preferences.getString(DEFAULT_OPTIONS_KEY, null);
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                options = new ToastNotificationOptions(jsonObject);
            } catch (JSONException e) {
                PushLog.e(TAG, "Failed to get default notification options", e);
            }
        }

        if (options == null) {
            options = ToastNotificationOptions.newDefaultOptions(context);
        }

        defaultOptions = options;
    }

    /**
     * Maps NotificationCompat priority constants to channel importance levels; for example
     * PRIORITY_LOW becomes IMPORTANCE_LOW, and any value not listed, PRIORITY_HIGH included,
     * becomes IMPORTANCE_HIGH.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private int toAndroidImportance(int importance) {
        switch (importance) {
            case NotificationCompat.PRIORITY_MIN:
                importance = NotificationManager.IMPORTANCE_MIN;
                break;
            case NotificationCompat.PRIORITY_LOW:
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case NotificationCompat.PRIORITY_DEFAULT:
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                break;
            case NotificationCompat.PRIORITY_MAX:
                importance = NotificationManager.IMPORTANCE_MAX;
                break;
            default:
                importance = NotificationManager.IMPORTANCE_HIGH;
                break;
        }
        return importance;
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel findChannel(@NonNull String channelId) {
        NotificationChannel channel = null;
        if (notificationManager == null) {
            PushLog.e(TAG, unsupportedServiceMessage);
        } else {
            // The placeholder id is never registered with the system; it is swapped for the real
            // toast channel id, which ensureToastChannelId may create first.
            if (channelId.equals("toast-default-channel")) {
                channelId = ensureToastChannelId();
            }

            channel = notificationManager.getNotificationChannel(channelId);
        }
        return channel;
    }

    /**
     * A singleton method for get instance of NotificationHelper
     *
     * @param context Application context.
     * @return NotificationHelper to display notification.
     */
    public static NotificationHelper getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }

        return instance;
    }

    @NonNull
    private String createToastChannel(@NonNull ToastNotificationOptions defaultOptions) {
        // A fresh random id on each call gives a new channel. The platform keeps a channel's
        // importance, sound and vibration once it is created, so new options need a new channel.
        String newChannelId = "TOAST-" + UUID.randomUUID().toString();
        String name = NotificationUtils.getApplicationName(appContext);

        // Below API 26 there are no channels, but the generated id is still stored below, so later
        // calls reuse it instead of generating another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String toastChannelId = preferences.getString(TOAST_CHANNEL_ID_KEY, null);
            if (toastChannelId != null) {
                // The previous toast channel is deleted first, so the user's notification settings
                // show one toast channel rather than one per options change.
                deleteChannel(toastChannelId);
            }
            createChannelWithOptions(newChannelId, name, defaultOptions);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TOAST_CHANNEL_ID_KEY, newChannelId);
        editor.apply();
        return newChannelId;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void deleteChannel(@NonNull String channelId) {
        if (notificationManager == null) {
            PushLog.e(TAG, unsupportedServiceMessage);
        } else if (!(channelId.equals(NotificationChannel.DEFAULT_CHANNEL_ID) ||
                channelId.equals("toast-default-channel"))) {
            notificationManager.deleteNotificationChannel(channelId);
            PushLog.d(TAG, "Successfully deleted notification channel : " + channelId);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean createChannel(@NonNull NotificationChannel channel) {
        boolean created;
        if (notificationManager == null) {
            PushLog.e(TAG, unsupportedServiceMessage);
            created = false;
        } else {
            String channelId = channel.getId();
            // Reserved ids are not registered, yet the method still reports true. The result only
            // reflects whether the notification service exists.
            if (!(channelId.equals(NotificationChannel.DEFAULT_CHANNEL_ID) ||
                    channelId.equals("toast-default-channel"))) {
                notificationManager.createNotificationChannel(channel);
                PushLog.d(TAG, "Successfully created notification channel : " + channelId);
            }
            created = true;
        }
        return created;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean createChannelWithOptions(@NonNull String channelId, @NonNull String name,
                                             @NonNull ToastNotificationOptions options) {
        NotificationChannel channel;
        channel = new NotificationChannel(
                channelId,
                name,
                toAndroidImportance(options.getPriority())
        );

        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        if (channel.canShowBadge()) {
            channel.setShowBadge(true);
        }

        int lightColor = options.getLightColor();
        // Integer.MIN_VALUE means no light color was chosen, so the channel keeps the system light
        // color.
        if (lightColor != Integer.MIN_VALUE) {
            channel.setLightColor(lightColor);
        }

        long[] vibratePattern = options.getVibratePattern();
        if (vibratePattern != null) {
            channel.setVibrationPattern(vibratePattern);
        }

        Uri sound = options.getSound();
        if (sound != null) {
            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
            builder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            channel.setSound(sound, builder.build());
        }

        return createChannel(channel);
    }

    @NonNull
    private String ensureToastChannelId() {
        // A stored id that is missing creates the toast channel. On API 26+ a stored id whose
        // channel no longer exists creates a replacement under a new id.
        String channelId = preferences.getString(TOAST_CHANNEL_ID_KEY, null);

        if (channelId == null) {
            channelId = createToastChannel(defaultOptions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel toastChannel = findChannel(channelId);
            if (toastChannel == null) {
                PushLog.e(TAG, "toast notification channel is registered, " +
                        "but cannot find channel for toast channel id");
                channelId = createToastChannel(defaultOptions);
            }
        }
        return channelId;
    }

    /**
     * Create pending intent of Toast service that notification runnable event.
     *
     * @param message       Push message.
     * @param contentIntent Deferred intent from user.
     * @return Pending intent to post notification.
     */
    @NonNull
    public PendingIntent createPendingIntent(@NonNull ToastPushMessage message,
                                             @Nullable PendingIntent contentIntent) {
        // The message and the caller's content intent travel as extras to
        // ToastNotificationService, which becomes the target of the notification tap.
        Intent intent = new Intent(appContext, ToastNotificationService.class);
        intent.putExtra("com.pridalio.android.push.notification.message", message);
        intent.putExtra("com.pridalio.android.push.notification.contentIntent", contentIntent);

        // The request code comes from NotificationUtils.createNewId. PendingIntents that differ
        // only in extras would otherwise match, and FLAG_UPDATE_CURRENT would then overwrite the
        // earlier extras.
        return PendingIntent.getService(appContext,
                NotificationUtils.createNewId(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /* package private */
    @NonNull
    ToastNotificationOptions getDefaultOptions() {
        return defaultOptions;
    }

    /**
     * Pass through method of {@code android.app.NotificationManager.notify(int,
     * Notification)}.
     *
     * @param id           The ID of the notification
     * @param notification The notification to be displayed
     */
    public void notify(int id, @NonNull Notification notification) {
        if (notificationManager == null) {
            PushLog.e(TAG, unsupportedServiceMessage);
        } else {
            notificationManager.notify(id, notification);
        }
    }

    /**
     * Set the notification channel to use to post a notification.
     * If the same notification channel ID is passed, it is ignored.
     *
     * @param channel The channel to use.
     * @see #getUserChannelId()
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void setUserChannel(@NonNull NotificationChannel channel) {
        String newChannelId = channel.getId();
        String oldChannelId = preferences.getString(USER_CHANNEL_ID_KEY, null);
        // With no stored id, oldChannelId is null, so the first call always creates the channel.
        // Passing the current id again changes nothing, even if the channel's settings differ.
        if (!newChannelId.equals(oldChannelId)) {
            createChannel(channel);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(USER_CHANNEL_ID_KEY, channel.getId());
            editor.putString(USER_CHANNEL_NAME_KEY, channel.getName().toString());
            editor.apply();
        }
    }

    /**
     * Pass in your push message to display on status bar.
     *
     * @param message Message received by Toast Push.
     */
    public void postMessage(@NonNull ToastPushMessage message) {
        if (notificationManager == null) {
            PushLog.e(TAG, unsupportedServiceMessage);
        } else {
            String toastChannelId = ensureToastChannelId();
            postMessageToChannel(toastChannelId, message);
        }
    }

    /**
     * Set default notification options.
     *
     * @param options Default notification options. If null then the stored options are removed.
     */
    void setDefaultOptions(@Nullable ToastNotificationOptions options) {
        SharedPreferences.Editor editor = preferences.edit();
        if (options != null) {
            // Options equal to the current ones are ignored entirely, so an unchanged setting
            // never deletes and recreates the toast channel.
            if (!getDefaultOptions().equals(options)) {
                try {
                    defaultOptions = options;
                    editor.putString(DEFAULT_OPTIONS_KEY, options.toJSONObject().toString());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The new options are applied to a rebuilt toast channel only while no
                        // user channel is stored. Otherwise only the stored options and in-memory
                        // defaults change.
                        if (getUserChannelId().equals("toast-default-channel")) {
                            createToastChannel(options);
                        } else {
                            PushLog.e(TAG, "Default options does not applied because user channel " +
                                    "is set. use \"setNotificationChannel\" instead.");
                        }
                    }
                } catch (JSONException e) {
                    PushLog.e(TAG, "Failed to set default notification options", e);
                }
            }
        } else {
            // Only the stored JSON is removed. The in-memory defaultOptions stays until the helper
            // is next constructed, when it falls back to newDefaultOptions.
            editor.remove(DEFAULT_OPTIONS_KEY);
        }
        // One apply covers every branch, so the put or remove above is written out even when
        // nothing else happened.
        editor.apply();
    }

    /**
     * Get the channel ID for posting a notification.
     *
     * @return The channel ID currently set to use for posting a notification.
     * @see #setUserChannel(NotificationChannel)
     */
    @NonNull
    public String getUserChannelId() {
        synchronized (this) {
            // The placeholder id is returned when no user channel was ever set, which the posting
            // methods turn into the generated toast channel.
            return preferences.getString(USER_CHANNEL_ID_KEY, "toast-default-channel");
        }
    }

    /**
     * Pass in your push message using <code>channelId</code> to display on status bar.<br>
     * Set the channel to use to post a notification.
     *
     * @param channelId Set the channel.
     * @param message   Message received by Toast Push.
     */
    public void postMessageToChannel(@NonNull String channelId, @NonNull ToastPushMessage message) {
        if (notificationManager == null) {
            PushLog.e(TAG, unsupportedServiceMessage);
        } else {
            // The content intent comes from NotificationUtils for the application, and its tap is
            // wrapped again by createPendingIntent further down the path.
            PendingIntent contentIntent = NotificationUtils.getApplicationContentIntent(appContext);
            postMessageToChannelWithIntent(channelId, message, contentIntent);
        }
    }

    /**
     * Pass in your push message using <code>channelId</code> to display on status bar.<br>
     * Set the channel to use to post a notification.<br>
     * Set the <code>contentIntent</code> to use to invoke content event.
     *
     * @param channelId     Set the channel.
     * @param message       Message received by Toast Push.
     * @param contentIntent You should override an intent which is used to invoke content event.
     */
    public void postMessageToChannelWithIntent(@NonNull String channelId,
                                               @NonNull ToastPushMessage message,
                                               @Nullable PendingIntent contentIntent) {
        if (notificationManager == null) {
            PushLog.e(TAG, unsupportedServiceMessage);
        } else {
            // The placeholder is swapped for the real toast channel id before the poster runs,
            // because the notification builder needs an id the system knows.
            if ("toast-default-channel".equals(channelId)) {
                channelId = ensureToastChannelId();
            }

            // The notification's tap goes to the service PendingIntent, which carries the content
            // intent built above as an extra.
            PendingIntent intent = createPendingIntent(message, contentIntent);
            NotificationPoster poster = new NotificationPoster(
                    NotificationUtils.createNewId(),
                    channelId,
                    message,
                    intent
            );
            // The callback sends the built notification through notify, so the null-service check
            // applies even when building finishes later on a background thread.
            poster.show(appContext, new NotificationPoster.NotificationCallback() {
                @Override
                public void onNotification(int id, @NonNull Notification notification) {
                    NotificationHelper.this.notify(id, notification);
                }
            });
        }
    }

    /**
     * Set the channel to use to post a notification.
     * If the same channel ID is passed, it is ignored.
     *
     * @param channelId             Set the channel.
     * @param channelName           Set the channel name.
     * @param defaultOptionsForChannel Default options for the channel.
     */
    void setUserNotificationChannel(@NonNull String channelId, @NonNull String channelName,
                                    @NonNull ToastNotificationOptions defaultOptionsForChannel) {
        String oldChannelId = preferences.getString(USER_CHANNEL_ID_KEY, null);
        // Uses the same compare-with-stored-id rule as setUserChannel; below API 26 only the id
        // and name are stored, since no channel can be created.
        if (!channelId.equals(oldChannelId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannelWithOptions(channelId, channelName, defaultOptionsForChannel);
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(USER_CHANNEL_ID_KEY, channelId);
            editor.putString(USER_CHANNEL_NAME_KEY, channelName);
            editor.apply();
        }
    }
}
