/*
 * Builds a single notification from a ToastPushMessage and hands the finished Notification to a
 * callback. show assembles the builder on the calling thread: helper default options, title and
 * body, raw sound, optional group and action buttons. When the rich part names a large icon or
 * media image, loading those bitmaps and the final build run on one shared static executor, so the
 * callback may fire on a worker thread. A group summary notification is posted directly through
 * NotificationManagerCompat rather than through the callback.
 */
package com.pridalio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.concurrent.NamedExecutor;
import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.GroupInfo;
import com.pridalio.android.push.message.LargeIconInfo;
import com.pridalio.android.push.message.MediaInfo;
import com.pridalio.android.push.message.RichMessage;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.action.NotificationActionButtons;
import com.pridalio.android.push.notification.util.BitmapRequest;
import com.pridalio.android.push.notification.util.BitmapScaler;
import com.pridalio.android.push.notification.util.NotificationUtils;
import com.pridalio.android.util.TextUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

class NotificationPoster {

    /**
     * show calls this once per invocation with the poster's notification id and the fully built
     * notification.
     */
    public interface NotificationCallback {
        void onNotification(int id, @NonNull Notification notification);
    }

    private static final String tag = NotificationPoster.class.getSimpleName();
    /**
     * One executor serves all posters; the static block below creates it when the class loads.
     */
    private static final ExecutorService executor;

    static {
        NamedExecutor namedExecutor = new NamedExecutor("push-notification");
        executor = namedExecutor.getExecutor();
    }

    private final int notificationId;
    @NonNull private final String channelId;
    @NonNull private final ToastPushMessage message;
    @Nullable private final PendingIntent contentIntent;

    public NotificationPoster(int notificationId,
                              @NonNull String channelId,
                              @NonNull ToastPushMessage message,
                              @Nullable PendingIntent contentIntent) {
        this.notificationId = notificationId;
        this.channelId = channelId;
        this.message = message;
        this.contentIntent = contentIntent;
    }

    /**
     * Blocks on the image future, so it must run off the main thread. A failed load is logged and
     * leaves a null large icon. The returned bitmap tells applyMediaStyle whether it still needs
     * to supply an icon.
     */
    @WorkerThread
    @Nullable
    private Bitmap loadLargeIcon(@NonNull Context context,
                                 @Nullable LargeIconInfo largeIconInfo,
                                 @NonNull NotificationCompat.Builder builder) {
        Bitmap largeIcon = null;
        if ((largeIconInfo != null) && !TextUtil.isEmpty(largeIconInfo.getSource())) {
            BitmapRequest request = new BitmapRequest(largeIconInfo.getSource());
            try {
                Future<Bitmap> future = request.load(context);
                largeIcon = BitmapScaler.scaleToIconSize(context, future.get());
            } catch (Exception e) {
                PushLog.e(tag, "failed to load large icon image", e);
            }
            builder.setLargeIcon(largeIcon);
        }
        return largeIcon;
    }

    /**
     * Starts each builder from the helper's default options. Lights, vibration and sound are each
     * either set explicitly or marked for the system default. For example, options with a light
     * color but no vibration pattern or sound give defaults = DEFAULT_VIBRATE | DEFAULT_SOUND.
     */
    private static NotificationCompat.Builder createBuilder(@NonNull Context context,
                                                            @NonNull String channelId) {
        NotificationHelper helper = NotificationHelper.getInstance(context);
        ToastNotificationOptions options = helper.getDefaultOptions();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(options.getSmallIcon())
                .setPriority(options.getPriority())
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(System.currentTimeMillis());

        int defaults = 0;

        int color = options.getColor();
        // Integer.MIN_VALUE means no color was set, and in that case the notification is not
        // colorized.
        if (color != Integer.MIN_VALUE) {
            builder.setColorized(true).setColor(color);
        }

        int lightColor = options.getLightColor();
        if (lightColor != Integer.MIN_VALUE) {
            builder.setLights(lightColor, options.getLightOnMs(), options.getLightOffMs());
        } else {
            defaults |= Notification.DEFAULT_LIGHTS;
        }

        long[] vibratePattern = options.getVibratePattern();
        if (vibratePattern != null) {
            builder.setVibrate(vibratePattern);
        } else {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        Uri sound = options.getSound();
        if (sound != null) {
            builder.setSound(sound);
        } else {
            defaults |= Notification.DEFAULT_SOUND;
        }

        builder.setDefaults(defaults);

        return builder;
    }

    /**
     * Sets only the badge icon type on the builder; show passes BADGE_ICON_NONE.
     */
    private void setBadgeIcon(int badgeNumber, int badgeIconType,
                              @NonNull NotificationCompat.Builder builder) {
        // TODO: how display badge number?
        builder.setBadgeIconType(badgeIconType);
    }

    /**
     * Blocks while loading the media bitmap, so it runs on the executor. If no large icon was
     * loaded, a scaled copy of the media fills that role. The BigPictureStyle replaces the
     * BigTextStyle set earlier, because a builder holds one style.
     */
    @WorkerThread
    private void applyMediaStyle(@NonNull Context context,
                                 @Nullable MediaInfo mediaInfo,
                                 @Nullable Bitmap largeIcon,
                                 @NonNull NotificationCompat.Builder b) {
        if ((mediaInfo == null) || TextUtil.isEmpty(mediaInfo.getSource())) {
            return;
        }

        BitmapRequest request = new BitmapRequest(mediaInfo.getSource());
        try {
            Bitmap media = request.load(context).get();
            if (media != null) {
                if (largeIcon == null) {
                    largeIcon = BitmapScaler.scaleToIconSize(context, media);
                    b.setLargeIcon(largeIcon);
                }
                NotificationCompat.BigPictureStyle style =
                        new NotificationCompat.BigPictureStyle();
                style.bigPicture(media);
                if (mediaInfo.isExpandable()) {
                    // A null big large icon hides the icon in the expanded picture view. The
                    // collapsed view still shows it.
                    style.bigLargeIcon(null);
                } else {
                    style.bigLargeIcon(largeIcon);
                }
                b.setStyle(style);
            }
        } catch (Exception e) {
            PushLog.e(tag, "failed to load media image", e);
        }
    }

    private static void applyRawSound(@NonNull Context context, @Nullable String sound,
                                      @NonNull NotificationCompat.Builder builder) {

        if (TextUtil.isEmpty(sound)) {
            return;
        }

        int resourceId = NotificationUtils.getResourceId(context, sound, "raw");
        if (resourceId > 0) {
            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(resourceId))
                    .build();
            builder.setSound(uri, AudioManager.STREAM_NOTIFICATION);
            // The raw sound replaces the default sound; lights and vibration keep their defaults.
            ToastNotificationOptions options =
                    NotificationHelper.getInstance(context).getDefaultOptions();
            // Recomputed without DEFAULT_SOUND, since setDefaults replaces the flags createBuilder
            // set and a default-sound flag would override the raw sound.
            int defaults = 0;
            if (options.getLightColor() == Integer.MIN_VALUE) {
                defaults |= Notification.DEFAULT_LIGHTS;
            }
            if (options.getVibratePattern() == null) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            builder.setDefaults(defaults);
        }
    }

    private static void applyGroup(@NonNull Context context, @NonNull String channelId,
                                   @Nullable GroupInfo group,
                                   @NonNull NotificationCompat.Builder builder) {
        if ((group == null) || TextUtil.isEmpty(group.getKey())) {
            return;
        }

        // Grouping is skipped below API 24, so the notification is posted ungrouped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // TODO notification group with empty content not supported.
            return;
        } else {
            String key = group.getKey();
            String description = group.getDescription();
            int hashCode = key.hashCode();

            //
            // create dummy group summary notification. its id is derived from the group key
            // masked with '& 0xFFFFFFF'.
            //
            String applicationName = NotificationUtils.getApplicationName(context);
            // The mask keeps the low 28 bits, which gives a non-negative id. A key whose hashCode
            // is -1 (0xFFFFFFFF) yields 0x0FFFFFF = 268435455. The same key always gives the same
            // id, so a repeated post replaces the summary instead of adding another.
            int groupNotificationId = hashCode & 0xfffffff;

            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle()
                    .setBigContentTitle(applicationName)
                    .setSummaryText(description);
            // The summary uses createBuilder, so it shares the message's channel and default
            // lights, vibration and sound.
            NotificationCompat.Builder b =
                    createBuilder(context, channelId)
                            .setContentTitle(applicationName)
                            .setContentText(group.getDescription())
                            .setStyle(style)
                            .setGroupSummary(true)
                            .setGroup(key);

            // standalone
            NotificationManagerCompat.from(context)
                    .notify(groupNotificationId, b.build());

            // contains group field to upper builder
            builder.setGroup(key);
        }
    }

    private void addButtons(@NonNull Context context, @Nullable List<ButtonInfo> buttons,
                            @NonNull NotificationCompat.Builder builder) {

        if (buttons == null || buttons.size() == 0) {
            return;
        }

        // The actions receive this poster's notification id, channel and message, which ties each
        // button back to the notification it belongs to.
        NotificationActionButtons factory = new NotificationActionButtons(buttons);
        List<NotificationCompat.Action> actions =
                factory.createActions(context, notificationId, channelId, message);
        for (NotificationCompat.Action action : actions) {
            builder.addAction(action);
        }
    }

    private void applyBigText(@Nullable CharSequence text, @NonNull NotificationCompat.Builder b) {
        // A null body leaves the builder without a style; a later media image may still set
        // BigPictureStyle.
        if (text != null) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(text);
            b.setStyle(style);
        }
    }

    @AnyThread
    public void show(@NonNull final Context context,
                     @NonNull final NotificationCallback callback) {

        // Builds the parts that need no network on the calling thread before any background work
        // is queued.
        final NotificationCompat.Builder builder = createBuilder(context, channelId)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setContentIntent(contentIntent);

        applyBigText(message.getBody(), builder);
        setBadgeIcon(message.getBadgeNumber(),
                NotificationCompat.BADGE_ICON_NONE,
                builder);
        applyRawSound(context, message.getSound(), builder);

        final RichMessage richMessage = message.getRichMessage();
        // A plain message with no rich part is built and delivered at once, with no group, buttons
        // or images.
        if (richMessage == null) {
            callback.onNotification(notificationId, builder.build());
            return;
        }

        final GroupInfo groupInfo = richMessage.getGroup();
        applyGroup(context, channelId, groupInfo, builder);

        addButtons(context, richMessage.getButtons(), builder);

        final LargeIconInfo largeIconInfo = richMessage.getLargeIcon();
        final MediaInfo mediaInfo = richMessage.getMedia();
        // Only image loading is deferred; without a large icon or media the builder is complete
        // here.
        if ((largeIconInfo == null) && (mediaInfo == null)) {
            // no deferred ui operation exists
            callback.onNotification(notificationId, builder.build());
        } else {
            // load icon and media image in background and update result
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap largeIcon = loadLargeIcon(context, largeIconInfo, builder);
                    applyMediaStyle(context, mediaInfo, largeIcon, builder);
                    callback.onNotification(notificationId, builder.build());
                }
            });
        }
    }
}
