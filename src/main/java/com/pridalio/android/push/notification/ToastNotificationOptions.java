package com.pridalio.android.push.notification;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.pridalio.android.push.notification.util.NotificationUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 알림에 대한 기본 옵션.
 * <p>
 * {@link NotificationCompat} 클래스에 대한 전반적인 동작을 설정합니다.
 * </p>
 */
public class ToastNotificationOptions {

    /**
     * 값이 설정되지 않았음을 의미합니다.
     */
    public static final int NOT_CONFIGURED = Integer.MIN_VALUE;

    /**
     * Any int field may hold NOT_CONFIGURED (Integer.MIN_VALUE), meaning no value was set.
     */
    private int priority;

    @DrawableRes
    private int smallIcon;

    @ColorInt
    private int color;

    @ColorInt
    private int lightColor;

    private int lightOnMs;

    private int lightOffMs;

    @Nullable
    private long[] vibratePattern;

    @Nullable
    private Uri sound;

    public static class Builder {

        private int priority;

        @DrawableRes
        private int smallIcon;

        @ColorInt
        private int color;

        @ColorInt
        private int lightColor;

        private int lightOnMs;

        private int lightOffMs;

        @Nullable
        private long[] vibratePattern;

        @Nullable
        private Uri sound;

        @NonNull
        private final Context context;

        public Builder(@NonNull Context context) {
            this.context = context;

            // NotificationCompat.PRIORITY_HIGH
            priority = 1;
            // By default the status bar icon is the application icon. Priority defaults to 1 and
            // the colour and light fields to NOT_CONFIGURED.
            smallIcon = NotificationUtils.getApplicationIcon(this.context);
            color = NOT_CONFIGURED;
            lightColor = NOT_CONFIGURED;
            lightOnMs = NOT_CONFIGURED;
            lightOffMs = NOT_CONFIGURED;
        }

        /**
         * 구성해 둔 설정값을 이용하여 인스턴스를 생성합니다.
         *
         * @return {@link ToastNotificationOptions} 객체
         */
        public ToastNotificationOptions build() {
            return new ToastNotificationOptions(this);
        }

        /**
         * 알림에 표시되는 강조 색을 설정합니다.
         *
         * @param color ARGB 형식의 색상
         * @return 설정한 내용이 반영된 {@link Builder} 인스턴스 자기 자신
         */
        public Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        /**
         * 알림 LED 의 색과 깜빡임 타이밍을 설정합니다.
         *
         * @param argb LED 색상
         * @param onMs LED 가 켜지는 시간
         * @param offMs LED 가 꺼지는 시간
         * @return 설정한 내용이 반영된 {@link Builder} 인스턴스 자기 자신
         */
        public Builder setLights(@ColorInt int argb, int onMs, int offMs) {
            // Colour, on time and off time are always set together; a partial LED setting cannot
            // be made through the builder.
            this.lightColor = argb;
            this.lightOnMs = onMs;
            this.lightOffMs = offMs;
            return this;
        }

        /**
         * 노티피케이션의 중요성을 설정합니다.
         *
         * @param priority 중요 레벨
         * @return 설정한 내용이 반영된 {@link Builder} 인스턴스 자기 자신
         * @see Notification#priority
         */
        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * 상태바에 표시되는 아이콘을 설정합니다.
         *
         * @param resId 상태바에 표시할 아이콘의 리소스 ID
         * @return 설정한 내용이 반영된 {@link Builder} 인스턴스 자기 자신
         */
        public Builder setSmallIcon(@DrawableRes int resId) {
            this.smallIcon = resId;
            return this;
        }

        /**
         * 노티피케이션에서 재생되는 소리를 설정합니다.
         *
         * @param soundResId 현재 패키지에 포함된 소리 파일
         * @return 설정한 내용이 반영된 {@link Builder} 인스턴스 자기 자신
         */
        public Builder setSound(@RawRes int soundResId) {
            Uri uri = new Uri.Builder()
                    .scheme("android.resource")
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(soundResId))
                    .build();
            return setSound(uri);
        }

        /**
         * 노티피케이션에서 재생되는 소리를 설정합니다.
         *
         * @param sound 소리 파일의 Uri
         * @return 설정한 내용이 반영된 {@link Builder} 인스턴스 자기 자신
         */
        public Builder setSound(@Nullable Uri sound) {
            this.sound = sound;
            return this;
        }

        /**
         * 노티피케이션의 진동 패턴을 설정합니다.
         *
         * @param pattern 장치의 진동 패턴
         * @return 설정한 내용이 반영된 {@link Builder} 인스턴스 자기 자신
         */
        public Builder setVibratePattern(@Nullable long[] pattern) {
            // Keeps the caller's array itself, so later changes to it show through in the built
            // options.
            this.vibratePattern = pattern;
            return this;
        }
    }

    /**
     * Field-for-field copy; the vibrate pattern array is shared with the builder, not cloned.
     */
    private ToastNotificationOptions(Builder builder) {
        this.priority = builder.priority;
        this.smallIcon = builder.smallIcon;
        this.color = builder.color;
        this.lightColor = builder.lightColor;
        this.lightOnMs = builder.lightOnMs;
        this.lightOffMs = builder.lightOffMs;
        this.vibratePattern = builder.vibratePattern;
        this.sound = builder.sound;
    }

    /**
     * Reads the format written by toJSONObject. A missing key gives NOT_CONFIGURED even for
     * priority and smallIcon, unlike the Builder defaults. A non-numeric vibrate entry throws
     * JSONException.
     */
    public ToastNotificationOptions(@NonNull JSONObject json) throws JSONException {
        this.priority = json.optInt("priority", NOT_CONFIGURED);
        this.smallIcon = json.optInt("smallIcon", NOT_CONFIGURED);
        this.color = json.optInt("color", NOT_CONFIGURED);
        this.lightColor = json.optInt("lightColor", NOT_CONFIGURED);
        this.lightOnMs = json.optInt("lightOnMs", NOT_CONFIGURED);
        this.lightOffMs = json.optInt("lightOffMs", NOT_CONFIGURED);

        JSONArray vibratePatternJSONArray = json.optJSONArray("vibratePattern");
        if (vibratePatternJSONArray != null) {
            int length = vibratePatternJSONArray.length();

            vibratePattern = new long[length];

            for (int i = 0; i < length; ++i) {
                vibratePattern[i] = vibratePatternJSONArray.getLong(i);
            }
        }

        // A null fallback leaves sound null when the key is absent, so no empty Uri is parsed.
        String soundUriString = json.optString("sound", null);
        if (soundUriString != null) {
            this.sound = Uri.parse(soundUriString);
        }
    }

    /**
     * 애플리케이션 기본값이 설정된 객체를 생성하여 반환합니다.
     *
     * @param context 객체를 생성할 컨텍스트
     * @return 생성된 시스템 기본값 {@link ToastNotificationOptions}
     */
    public static ToastNotificationOptions newDefaultOptions(@NonNull Context context) {
        return new Builder(context).build();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof ToastNotificationOptions)) {
            return false;
        }

        ToastNotificationOptions other = (ToastNotificationOptions)o;

        // Compares the same fields that hashCode combines, arrays by content. Keep both methods in
        // step when adding a field.
        return priority == other.priority &&
               smallIcon == other.smallIcon &&
               color == other.color &&
               lightColor == other.lightColor &&
               lightOnMs == other.lightOnMs &&
               lightOffMs == other.lightOffMs &&
               (vibratePattern == null ? other.vibratePattern == null : Arrays.equals(vibratePattern, other.vibratePattern)) &&
               (sound == null ? other.sound == null : sound.equals(other.sound));
    }

    /**
     * Color 를 반환합니다.
     *
     * @return 현재 설정된 Color
     */
    @ColorInt
    public int getColor() {
        return color;
    }

    /**
     * LED의 색상 값을 반환합니다.
     *
     * @return LED 색상 값
     */
    @ColorInt
    public int getLightColor() {
        return lightColor;
    }

    /**
     * LED가 꺼지는 시간을 반환합니다.
     *
     * @return LED 꺼지는 시간
     */
    public int getLightOffMs() {
        return lightOffMs;
    }

    /**
     * LED가 켜지는 시간을 반환합니다.
     *
     * @return LED 켜지는 시간
     */
    public int getLightOnMs() {
        return lightOnMs;
    }

    /**
     * 노티피케이션의 중요 레벨을 반환합니다.
     *
     * @return 중요 레벨
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 작은 아이콘 이미지 리소스를 반환합니다.
     *
     * @return 노티피케이션 상태바에 사용되는 아이콘의 리소스 아이디
     */
    @DrawableRes
    public int getSmallIcon() {
        return smallIcon;
    }

    /**
     * 사운드 URI를 반환합니다.
     *
     * @return 사운드 URI
     */
    @Nullable
    public Uri getSound() {
        return sound;
    }

    /**
     * 진동 패턴을 반환합니다.
     *
     * @return 진동 패턴
     */
    @Nullable
    public long[] getVibratePattern() {
        return vibratePattern;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination over exactly the fields compared in equals.
        int result = priority;
        result = 31 * result + smallIcon;
        result = 31 * result + color;
        result = 31 * result + lightColor;
        result = 31 * result + lightOnMs;
        result = 31 * result + lightOffMs;
        result = 31 * result + (vibratePattern != null ? Arrays.hashCode(vibratePattern) : 0);
        result = 31 * result + (sound != null ? sound.hashCode() : 0);
        return result;
    }

    @NonNull
    public JSONObject toJSONObject() throws JSONException {
        // All int fields are written even when NOT_CONFIGURED, as -2147483648. The JSON
        // constructor reads that value back unchanged.
        JSONObject json = new JSONObject()
                .put("priority", priority)
                .put("smallIcon", smallIcon)
                .put("color", color)
                .put("lightColor", lightColor)
                .put("lightOnMs", lightOnMs)
                .put("lightOffMs", lightOffMs);

        if (vibratePattern != null) {
            // Arrays.toString gives text such as "[100, 200, 100]", which JSONArray parses back
            // into a three-element array.
            json.putOpt("vibratePattern", new JSONArray(Arrays.toString(vibratePattern)));
        }

        // Sound is stored as the Uri string and parsed back with Uri.parse by the JSON
        // constructor.
        if (sound != null) {
            json.putOpt("sound", sound.toString());
        }

        return json;
    }

    @Override
    public String toString() {
        return "ToastNotificationOptions{" +
                "mPriority=" + priority +
                ", mSmallIcon=" + smallIcon +
                ", mColor=" + color +
                ", mLightColor=" + lightColor +
                ", mLightOnMs=" + lightOnMs +
                ", mLightOffMs=" + lightOffMs +
                ", mVibratePattern=" + Arrays.toString(vibratePattern) +
                ", mSound=" + sound +
                '}';
    }
}
