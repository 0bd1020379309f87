/*
 * Stand-in for the support library's NotificationCompat (com.android.support:support-compat, an AAR
 * that Maven can't put on a class path), not part of the product: only the members the code calls,
 * each handed on to the framework's android.app.Notification.Builder, so build() gives a real
 * Notification.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

public class NotificationCompat {
    public static final int PRIORITY_MIN = -2;
    public static final int PRIORITY_LOW = -1;
    public static final int PRIORITY_DEFAULT = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_MAX = 2;
    public static final int VISIBILITY_PUBLIC = 1;
    public static final int BADGE_ICON_NONE = 0;

    public static class Builder {
        final Notification.Builder framework;

        /** @deprecated the notification gets no channel; set one with {@link #setChannelId}. */
        @Deprecated
        public Builder(Context context) {
            this(context, null);
        }

        public Builder(Context context, String channelId) {
            framework = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);
        }

        public Builder setChannelId(String channelId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                framework.setChannelId(channelId);
            }
            return this;
        }

        public Builder setSmallIcon(int icon) {
            framework.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            framework.setLargeIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            framework.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            framework.setContentText(text);
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            framework.setTicker(ticker);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            framework.setContentIntent(intent);
            return this;
        }

        public Builder setFullScreenIntent(PendingIntent intent, boolean highPriority) {
            framework.setFullScreenIntent(intent, highPriority);
            return this;
        }

        public Builder setWhen(long when) {
            framework.setWhen(when);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            framework.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setPriority(int priority) {
            framework.setPriority(priority);
            return this;
        }

        public Builder setVisibility(int visibility) {
            framework.setVisibility(visibility);
            return this;
        }

        public Builder setColor(int argb) {
            framework.setColor(argb);
            return this;
        }

        public Builder setColorized(boolean colorize) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                framework.setColorized(colorize);
            }
            return this;
        }

        public Builder setLights(int argb, int onMs, int offMs) {
            framework.setLights(argb, onMs, offMs);
            return this;
        }

        public Builder setVibrate(long[] pattern) {
            framework.setVibrate(pattern);
            return this;
        }

        public Builder setSound(Uri sound) {
            framework.setSound(sound);
            return this;
        }

        public Builder setSound(Uri sound, int streamType) {
            framework.setSound(sound, streamType);
            return this;
        }

        public Builder setDefaults(int defaults) {
            framework.setDefaults(defaults);
            return this;
        }

        public Builder setBadgeIconType(int icon) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                framework.setBadgeIconType(icon);
            }
            return this;
        }

        public Builder setGroup(String groupKey) {
            framework.setGroup(groupKey);
            return this;
        }

        public Builder setGroupSummary(boolean isGroupSummary) {
            framework.setGroupSummary(isGroupSummary);
            return this;
        }

        /**
         * A null style throws NullPointerException here, unlike the support library, which accepts
         * null and clears the style.
         */
        public Builder setStyle(Style style) {
            style.builder = this;
            framework.setStyle(style.framework());
            return this;
        }

        public Builder addAction(Action action) {
            framework.addAction(action.framework);
            return this;
        }

        public Notification build() {
            return framework.build();
        }
    }

    public abstract static class Style {
        Builder builder;

        abstract Notification.Style framework();

        /** Builds the notification of the builder this style was given to. */
        public Notification build() {
            return builder == null ? null : builder.build();
        }
    }

    public static class BigTextStyle extends Style {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) {
            style.bigText(text);
            return this;
        }

        @Override
        Notification.Style framework() {
            return style;
        }
    }

    public static class BigPictureStyle extends Style {
        private final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        public BigPictureStyle() {
        }

        public BigPictureStyle(Builder builder) {
            builder.setStyle(this);
        }

        public BigPictureStyle setBigContentTitle(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence text) {
            style.setSummaryText(text);
            return this;
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            style.bigPicture(picture);
            return this;
        }

        /** A null icon hides the large icon in the expanded view. */
        public BigPictureStyle bigLargeIcon(Bitmap icon) {
            style.bigLargeIcon(icon);
            return this;
        }

        @Override
        Notification.Style framework() {
            return style;
        }
    }

    public static class InboxStyle extends Style {
        private final Notification.InboxStyle style = new Notification.InboxStyle();

        public InboxStyle setBigContentTitle(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        public InboxStyle setSummaryText(CharSequence text) {
            style.setSummaryText(text);
            return this;
        }

        @Override
        Notification.Style framework() {
            return style;
        }
    }

    public static class Action {
        final Notification.Action framework;

        public Action(int icon, CharSequence title, PendingIntent intent) {
            this(new Notification.Action.Builder(icon, title, intent).build());
        }

        Action(Notification.Action framework) {
            this.framework = framework;
        }

        public static final class Builder {
            private final Notification.Action.Builder framework;

            public Builder(int icon, CharSequence title, PendingIntent intent) {
                framework = new Notification.Action.Builder(icon, title, intent);
            }

            public Builder addRemoteInput(RemoteInput remoteInput) {
                framework.addRemoteInput(remoteInput.framework);
                return this;
            }

            public Builder setAllowGeneratedReplies(boolean allow) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    framework.setAllowGeneratedReplies(allow);
                }
                return this;
            }

            public Action build() {
                return new Action(framework.build());
            }
        }
    }
}
