/*
 * Builds a system notification for a push message using a custom RemoteViews layout filled from
 * the public fields. Callers set those fields and call build. initBuilder replaces the shared
 * static NotificationCompat.Builder and fills the layout; the sound and, on Android O and later, a
 * channel are then applied to that builder. A big-picture style is used when bigPictureUrl
 * resolves to a downloaded or drawable bitmap, and the layout becomes the notification's
 * contentView. getInstance keeps one shared instance, so field values persist across messages
 * until reset clears the styling fields.
 */
package com.pridalio.android.gamebase.base.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Notification Builder 서비스 연동을 위한 public method를 제공
 *
 */
public class PushNotificationBuilder {
    /**
     * Created lazily by getInstance from the first Context passed in; later calls return it and
     * ignore their context argument.
     */
    private static PushNotificationBuilder instance = null;
    public static final String DEFAULT_CHANNEL_ID = "Gamebase Notification";

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_NOTIFICATION_ID = "notificationId";
    public static final String KEY_FOREGROUND = "foreground";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_BODY = "body";

    public static final String KEY_SOUND = "sound";
    public static final String DEFAULT_SOUND = "default";

    public enum ImageSource {
        NONE, USE_LOCAL, DOWNLOAD_SUCCESS, USE_DEFAULT,
    }

    /**
     * Static, so it is shared by every instance; initBuilder replaces it on each build, and the
     * sound, channel and vibration steps write into whatever builder it holds at that moment, so
     * they must run after it is created.
     */
    public static NotificationCompat.Builder builder;
    private Intent intent;

    public Context context;

    public String title;

    public String message;

    public String subTitle;

    public String titleColor = null;

    public String textColor = null;

    public String largeIconSource = null;

    public String infoText = null;

    public String rightIconSource = null;

    public String bigPictureUrl = null;

    public String backgroundColor = null;

    /**
     * Either "default" in any case for the system sound, or the name of a raw resource; a name
     * with no matching resource falls back to the default sound.
     */
    public String soundName = DEFAULT_SOUND;

    public String priority = null;

    public boolean showTime = true;

    public boolean showChronometer = false;

    /**
     * reset() does not touch this. initBuilder sets it back to USE_DEFAULT at the start of the
     * large icon step on every build.
     */
    private ImageSource imageSource = ImageSource.USE_DEFAULT;

    /**
     * Holds the downloaded large icon when that download succeeds; createNotification either
     * reuses it or overwrites it as the large icon of the big-picture style.
     */
    private Bitmap bigPictureBitmap = null;

    public long whenTime;

    private int appIconResId;
    /**
     * Set during initBuilder to the large icon drawable, or to the app icon when no large icon is
     * resolved; read later when a big-picture notification needs a local large icon to decode.
     */
    private int defaultIconResId = 0;

    public RemoteViews remoteViews;

    public PendingIntent contentPendingIntent;

    /**
     * Defaults the title to the app label, the message to empty, and the tap action to launching
     * this package's launch activity.
     */
    public PushNotificationBuilder(Context context) {
        this.context = context;
        this.title = PushUtil.getAppName(this.context);
        this.message = "";
        // The copy constructor gives a separate Intent from the one the package manager returned;
        // with a null PendingIntent, setContentIntent wraps it.
        setContentIntent(null, new Intent(this.context.getPackageManager()
                .getLaunchIntentForPackage(this.context.getPackageName()))
        );
        appIconResId = this.context.getApplicationInfo().icon;
    }

    public static PushNotificationBuilder getInstance(Context context) {

        if (null == PushNotificationBuilder.instance) {
            instance = new PushNotificationBuilder(context);
        }
        return instance;
    }

    /**
     * On Android O and later, creates the channel that the builder's channel id points to, with
     * high importance, vibration, green lights and the chosen sound. It also sets builder
     * defaults, so it needs the builder from initBuilder.
     */
    private void setupChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String appName = PushUtil.getAppName(context);
        String description = "Notification channel of " + appName;
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID, appName, importance);
        channel.setDescription(description);
        channel.enableVibration(true);
        // Vibrate pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 200 ms; setupVibration
        // puts the same pattern on the builder.
        channel.setVibrationPattern(new long[]{0, 100, 200, 200});
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // setDefaults replaces the whole defaults mask, so DEFAULT_SOUND here takes the place of
        // the DEFAULT_LIGHTS set in initBuilder.
        if (DEFAULT_SOUND.equalsIgnoreCase(soundName)) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
        } else {
            // A zero resource id means no raw file with that name exists, and the system
            // notification sound is used instead.
            int fileNum = Utility.getResourceId(context, soundName, "raw");

            if (fileNum == 0) {
                Logger.d("PushBuilder", "no Sound File : " + soundName + ", fileNum : " + fileNum);
                builder.setDefaults(Notification.DEFAULT_SOUND);
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            } else {
                channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + fileNum), audioAttributes);
            }
        }

        // The channel is created only when no channel with this id exists, so the importance,
        // vibration and sound built above take effect only on first creation; later sound choices
        // leave an existing channel unchanged.
        List<NotificationChannel> notificationChannel = notiManager.getNotificationChannels();
        boolean isExist = false;
        for (int i = 0; i < notificationChannel.size(); i++) {
            if (notificationChannel.get(i).getId().equals(channel.getId())) {
                isExist = true;
                break;
            }
        }
        if (false == isExist) {
            notiManager.createNotificationChannel(channel);
        }
    }

    /**
     * Before Android O there are no channels, so the sound goes on the builder itself, with the
     * same default-or-raw-resource choice as setupChannel.
     */
    private void setupLegacySound(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }
        if (DEFAULT_SOUND.equalsIgnoreCase(soundName)) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
        } else {
            int fileNum = Utility.getResourceId(context, soundName, "raw");

            if (fileNum == 0) {
                Logger.d("PushBuilder", "no Sound File : " + soundName + ", fileNum : " + fileNum);
                builder.setDefaults(Notification.DEFAULT_SOUND);
                builder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
            } else {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + fileNum));
            }
        }
    }

    /**
     * Runs initBuilder first because every later step writes to the builder it creates. Returns a
     * big-picture notification when bigPictureUrl yields a bitmap, otherwise the plain builder
     * result.
     */
    private Notification createNotification() {
        initBuilder();

        setupLegacySound(context);
        setupChannel(context);

        builder.setWhen(System.currentTimeMillis());

        // Priority is reset to default on each build; only "high", in any case, raises it and, on
        // Lollipop and later, also attaches the content intent as a full-screen intent.
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        if (null != priority && priority.equalsIgnoreCase("high")) {
            Logger.d("PushBuilder", "Set notification priority high by push_notification_priority custom tag.");
            builder.setPriority(Notification.PRIORITY_HIGH);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setFullScreenIntent(contentPendingIntent, true);
            }
        }

        builder.setContentIntent(contentPendingIntent);

        Logger.v("PushBuilder", "isDownloadableURL(" + bigPictureUrl + ")");

        // A URL is downloaded; any other non-null value is read as a drawable resource name. A
        // failed download, a thrown exception or a missing drawable all fall through to the plain
        // build at the end.
        if (isDownloadableUrl(bigPictureUrl)) {

            Logger.v("PushBuilder", "isDownloadableURL(" + bigPictureUrl + ") == true");

            try {
                Bitmap url_bitmap = downloadBitmap(bigPictureUrl);
                if (null != url_bitmap) {
                    // Display big picture from url
                    if (imageSource != ImageSource.DOWNLOAD_SUCCESS) {
                        // The expanded large icon is the downloaded large icon when that download
                        // succeeded, otherwise the drawable in defaultIconResId, which initBuilder
                        // set to the chosen local icon or the app icon.
                        bigPictureBitmap = BitmapFactory.decodeResource(context.getResources(),
                                defaultIconResId);
                    }
                    return buildBigPictureNotification(title, message, url_bitmap, bigPictureBitmap, builder);
                }
            } catch (Exception e) {
                Logger.e("PushBuilder", "Exception occur when downloading image file for push notification.(" + bigPictureUrl + ")");
            }
        } else if (bigPictureUrl != null) {
            Logger.v("PushBuilder", "mBig_picture_url(" + bigPictureUrl + ") != null");

            // For example a value of banner looks up a drawable named banner; a zero id skips the
            // big picture.
            int fileNum = Utility.getResourceId(context, bigPictureUrl,
                    "drawable");
            if (Utility.isNonZero(fileNum)) {
                Bitmap url_bitmap = BitmapFactory.decodeResource(context.getResources(), fileNum);
                // Display big picture from local drawable resource.
                if (imageSource != ImageSource.DOWNLOAD_SUCCESS) {
                    // Same large icon choice as on the URL path above.
                    bigPictureBitmap = BitmapFactory.decodeResource(context.getResources(),
                            defaultIconResId);
                }
                return buildBigPictureNotification(title, message, url_bitmap, bigPictureBitmap, builder);
            }
        }
        Logger.v("PushBuilder", "mBuilder.build()");
        return builder.build();
    }

    /**
     * Manage NoticationCompat.Builder instance to use as member data directly
     * in set value to builder
     */
    public void initBuilder() {
        // A fresh builder replaces the shared static one on every call, so nothing set for a
        // previous notification carries over.
        builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID);

        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        setupVibration();

        remoteViews = new RemoteViews(context.getPackageName(), Utility.getResourceId(context, "push_remote_view_layout", "layout"));

        int colorBackGroundInt = 0;

        if (null != backgroundColor) {
            try {
                // Adds a missing hash sign, so FF8800 becomes #FF8800, and stores the prefixed
                // value back in the field. A value Color.parseColor rejects is ignored here, and
                // the layout keeps its own background.
                if (!backgroundColor.startsWith("#")) {
                    backgroundColor = "#" + backgroundColor;
                }

                colorBackGroundInt = Color.parseColor(backgroundColor);
                int iconBackGroundId = Utility.getResourceId(context, "notification.icon", "id");
                remoteViews.setInt(iconBackGroundId, "setBackgroundColor", colorBackGroundInt);

                int remoteViewBackGroundId = Utility.getResourceId(context, "notification.remoteview.background", "id");
                remoteViews.setInt(remoteViewBackGroundId, "setBackgroundColor", colorBackGroundInt);

            } catch (Exception e) {
                // do nothing
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int remoteViewBackGroundId = Utility.getResourceId(context, "notification.background", "id");
                remoteViews.setInt(remoteViewBackGroundId, "setBackgroundResource", android.R.color.background_light);
            }
        }

        int largeIconId = Utility.getResourceId(context, "notification.icon", "id");
        imageSource = ImageSource.USE_DEFAULT;
        // A downloaded URL bitmap gives DOWNLOAD_SUCCESS and a found drawable gives USE_LOCAL; a
        // failed download or an unknown drawable name leaves USE_DEFAULT.
        if (isDownloadableUrl(largeIconSource)) {
            // Download bitmap
            bigPictureBitmap = downloadBitmap(largeIconSource);
            if (null != bigPictureBitmap) {
                remoteViews.setImageViewBitmap(largeIconId, bigPictureBitmap);
                imageSource = ImageSource.DOWNLOAD_SUCCESS;
            }
        } else if (largeIconSource != null) {
            defaultIconResId = Utility.getResourceId(context, largeIconSource, "drawable");
            if (Utility.isNonZero(defaultIconResId)) {
                remoteViews.setImageViewResource(largeIconId, defaultIconResId);
                imageSource = ImageSource.USE_LOCAL;
            }
        }
        if (imageSource == ImageSource.USE_DEFAULT) {
            // 지정된 아이콘이 없으면 앱 아이콘 사용
            remoteViews.setImageViewResource(largeIconId, appIconResId);
            // Recording the app icon here lets createNotification decode it as the big-picture
            // large icon.
            defaultIconResId = appIconResId;
        }

        ImageSource rightSmallIconType = ImageSource.NONE;
        int rightIconId = Utility.getResourceId(context, "notification.right_icon", "id");
        // The right icon is taken only from a drawable name, and URL values are skipped. A found
        // drawable also becomes the status bar small icon; otherwise the app icon is used and the
        // right icon view is hidden.
        if (!isDownloadableUrl(rightIconSource) && null != rightIconSource) {
            int smallIconId = Utility.getResourceId(context, rightIconSource, "drawable");
            if (Utility.isNonZero(smallIconId)) {
                remoteViews.setImageViewResource(rightIconId, smallIconId);
                remoteViews.setViewVisibility(rightIconId, View.VISIBLE);
                builder.setSmallIcon(smallIconId);
                rightSmallIconType = ImageSource.USE_LOCAL;
            }
        }
        if (rightSmallIconType == ImageSource.NONE) {
            builder.setSmallIcon(appIconResId);
            remoteViews.setViewVisibility(rightIconId, View.GONE);
        }

        if (title != null) {
            builder.setContentTitle(title);
            int titleId = Utility.getResourceId(context, "notification.title", "id");
            remoteViews.setTextViewText(titleId, title);
        }

        // The hash sign is added as for backgroundColor, but Color.parseColor is not inside a try
        // here, so an unparsable value throws IllegalArgumentException out of initBuilder and
        // build.
        if (null != titleColor) {
            if (!titleColor.startsWith("#")) {
                titleColor = "#" + titleColor;
            }
            int titleId = Utility.getResourceId(context, "notification.title", "id");
            remoteViews.setTextColor(titleId, Color.parseColor(titleColor));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int titleId = Utility.getResourceId(context, "notification.title", "id");
                remoteViews.setTextColor(titleId, Color.BLACK);
            }
        }

        // Becomes true when a message or info text is set, and decides at the end whether the
        // third layout line is shown.
        boolean lineExist = false;
        if (message != null) {
            builder.setContentText(message);
            int textId = Utility.getResourceId(context, "notification.text", "id");
            remoteViews.setTextViewText(textId, message);
            // Messages of 48 UTF-8 bytes or more are only logged; the text is not shortened.
            if (PushUtil.getUtf8ByteLength(message) >= 48) {
                Logger.d("PushBuilder", "mMessage length :: "
                        + PushUtil.getUtf8ByteLength(message));
            }
            lineExist = true;
        }

        if (null != textColor) {
            if (!textColor.startsWith("#")) {
                textColor = "#" + textColor;
            }
            int textId = Utility.getResourceId(context, "notification.text", "id");
            remoteViews.setTextColor(textId, Color.parseColor(textColor));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int textId = Utility.getResourceId(context, "notification.text", "id");
                remoteViews.setTextColor(textId, Color.BLACK);
            }
        }

        if (infoText != null) {
            int infoId = Utility.getResourceId(context, "notification.info", "id");
            remoteViews.setTextViewText(infoId, infoText);
            remoteViews.setViewVisibility(infoId, View.VISIBLE);
            lineExist = true;
        } else {
            int infoId = Utility.getResourceId(context, "notification.info", "id");
            remoteViews.setViewVisibility(infoId, View.GONE);
        }

        // With a subtitle, the main text view shows the subtitle instead of the message, and the
        // message moves to the text2 view in the same text color; without one, text2 is hidden.
        if (subTitle != null) {
            //remoteViews를 이용하여 만든 layout
            int text = Utility.getResourceId(context, "notification.text", "id");
            remoteViews.setTextViewText(text, subTitle);
            if (message != null) {
                int text2 = Utility.getResourceId(context, "notification.text2", "id");
                remoteViews.setTextViewText(text2, message);
                remoteViews.setViewVisibility(text2, View.VISIBLE);
                if (null != textColor) {
                    remoteViews.setTextColor(text2, Color.parseColor(textColor));
                }
            } else {
                int text2 = Utility.getResourceId(context, "notification.text2", "id");
                remoteViews.setViewVisibility(text2, View.GONE);
            }
        } else {
            int text2 = Utility.getResourceId(context, "notification.text2", "id");
            remoteViews.setViewVisibility(text2, View.GONE);
        }

        whenTime = System.currentTimeMillis();
        // With showTime off the time view is hidden; with showChronometer on, the chronometer is
        // shown and started in place of the static time.
        if (0L != whenTime && showTime) {
            if (showChronometer) {
                remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.chronometer", "id"), View.VISIBLE);
                // Chronometer 의 기준 시각은 elapsedRealtime 기준으로 변환해야 합니다.
                long chronWhen = whenTime + (SystemClock.elapsedRealtime() - System.currentTimeMillis());
                // Worked example: whenTime 5,000,000 and currentTimeMillis 5,000,010 with
                // elapsedRealtime 60,000 give a base of 59,990, about ten milliseconds before the
                // current elapsed time, so the chronometer starts near zero.
                remoteViews.setLong(Utility.getResourceId(context, "notification.chronometer", "id"), "setBase", chronWhen);
                remoteViews.setBoolean(Utility.getResourceId(context, "notification.chronometer", "id"), "setStarted", true);
            } else {
                remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.time", "id"), View.VISIBLE);
                remoteViews.setLong(Utility.getResourceId(context, "notification.time", "id"), "setTime", whenTime);
            }
        } else {
            remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.time", "id"), View.GONE);
        }

        // 메시지나 정보 텍스트가 없으면 세 번째 줄을 숨깁니다.
        remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.line3", "id"), lineExist ? View.VISIBLE : View.GONE);
    }

    /**
     * A given PendingIntent is used as is; otherwise the intent is wrapped for an activity launch
     * with request code 0 and FLAG_UPDATE_CURRENT, so wrapping a matching intent again updates the
     * extras of the existing PendingIntent. Either way the raw intent is kept for getIntent.
     */
    public void setContentIntent(@Nullable PendingIntent pendingIntent, @NonNull Intent intent) {
        if (null != pendingIntent) {
            this.contentPendingIntent = pendingIntent;
        } else {
            this.contentPendingIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        this.intent = intent;
    }

    /**
     * Applies the big-picture style to the given builder and builds through it. The bitmap from
     * bigPictureUrl is the expanded picture, the local bitmap replaces the large icon when
     * expanded, and the message becomes the summary line.
     */
    public static Notification buildBigPictureNotification(String title, String message, Bitmap url_bitmap,
                                                           Bitmap local_bitmap, NotificationCompat.Builder builder) {

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder)
                .setBigContentTitle(title)
                .bigPicture(url_bitmap)
                .bigLargeIcon(local_bitmap)
                .setSummaryText(message);
        return bigPictureStyle.build();
    }

    /**
     * Attaches the layout filled by initBuilder as contentView, on both the plain and the
     * big-picture path.
     */
    public Notification build() {
        Notification notification = createNotification();
        notification.contentView = remoteViews;

        return notification;
    }

    // 진동, LED, 자동 취소 설정
    public void setupVibration() {
        builder.setVibrate(new long[]{0, 100, 200, 200});
        // The green light is on for 300 ms and off for 1000 ms; auto-cancel removes the
        // notification once it is tapped.
        builder.setLights(Color.GREEN, 300, 1000);
        builder.setAutoCancel(true);
    }

    /**
     * Clears only the eight styling fields. Title, message, subTitle, soundName, showTime,
     * showChronometer and the content intent keep their values across messages on the shared
     * instance.
     */
    public void reset() {
        titleColor = null;
        textColor = null;
        largeIconSource = null;
        infoText = null;
        rightIconSource = null;
        bigPictureUrl = null;
        backgroundColor = null;
        priority = null;
    }

    public Intent getIntent() {
        return intent;
    }

    public static boolean isDownloadableUrl(@NonNull String bigPictureUrl) {
        boolean ret = false;

        if (!TextUtils.isEmpty(bigPictureUrl)
                && (bigPictureUrl.contains("http://") || bigPictureUrl.contains("https://"))) {
            ret = true;
        }

        return ret;
    }

    /**
     * Connect and read each time out after 3 seconds. Any IOException, including a malformed URL,
     * is logged and gives null, and a stream BitmapFactory cannot decode also gives null. The
     * connection is disconnected on every path.
     */
    public static Bitmap downloadBitmap(@NonNull String URL) {
        HttpURLConnection con = null;
        Bitmap bmp = null;

        Logger.d("PushBuilder", "Download bitmap from URL : " + URL);
        // start download
        try {
            con = (HttpURLConnection) new URL(URL).openConnection();
            con.setDoInput(true);
            con.setConnectTimeout(3000);
            con.setReadTimeout(3000);
            con.connect();
            InputStream input = con.getInputStream();
            bmp = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Logger.w("PushBuilder", "Failed to download url image : " + e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return bmp;
    }
}
