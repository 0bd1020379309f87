/*
 * Holds one push-analytics event as six strings (app key, service zone name, push type, event
 * type, receipt data and a UTC date), so it can be written to a Parcel or to Java serialization.
 * Events are made through the nested Builder, which reads the app key and zone from stored push
 * preferences when it is created. The event time is fixed when build() runs unless a date is
 * given. Callers check isValid before sending, and toRequestBody then turns the event into the
 * JSON body of the POST.
 */
package com.pridalio.android.push.analytics;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent implements Parcelable, Serializable {
    /**
     * The value is fixed so that events already stored with Java serialization can still be read
     * back while the class stays compatible.
     */
    private static final long serialVersionUID = 5648141905575776964L;
    private static final String TAG = AnalyticsEvent.class.getSimpleName();

    @Nullable
    private final String mAppKey;
    @Nullable
    private final String mServiceZone;
    @Nullable
    private final String mPushType;
    @Nullable
    private final String mEventType;
    @Nullable
    private final String mReceiptData;
    @NonNull
    private final String mDate;

    /**
     * Reads six strings in exactly the order writeToParcel writes them: app key, zone, push type,
     * event type, receipt data, then date. Changing one order without the other shifts every later
     * field.
     */
    public static final Creator<AnalyticsEvent> CREATOR = new Creator<AnalyticsEvent>() {
        @Override
        public AnalyticsEvent createFromParcel(final Parcel source) {
            return new AnalyticsEvent(source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString());
        }

        @Override
        public AnalyticsEvent[] newArray(final int size) {
            return new AnalyticsEvent[size];
        }
    };

    private AnalyticsEvent(@NonNull final Builder builder) {
        mAppKey = builder.appKey;
        // The zone is kept as its enum name so EventSender can restore it with
        // ServiceZone.valueOf. A null zone stays null, and isValid then fails.
        mServiceZone = builder.serviceZone != null ? builder.serviceZone.name() : null;
        mPushType = builder.pushType;
        mEventType = builder.eventType;
        mReceiptData = builder.receiptData;

        // With no date set, the event time is the moment build() runs, not the moment the Builder
        // was created.
        final Date time = builder.date != null ? builder.date : new Date();
        mDate = DateUtils.toStringFromUtcTime(time);
    }

    private AnalyticsEvent(@Nullable final String appKey,
                           @Nullable final String serviceZone,
                           @Nullable final String pushType,
                           @Nullable final String eventType,
                           @Nullable final String receiptData,
                           @Nullable final String date) {
        mAppKey = appKey;
        mServiceZone = serviceZone;
        mPushType = pushType;
        mEventType = eventType;
        mReceiptData = receiptData;

        // A null or empty date from a parcel is replaced with the current time, so mDate is never
        // null, which matches its @NonNull contract.
        mDate = TextUtils.isEmpty(date) ? DateUtils.toStringFromUtcTime(new Date()) : date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public String getAppKey() {
        return mAppKey;
    }

    @NonNull
    public String getDate() {
        return mDate;
    }

    @Nullable
    public String getEventType() {
        return mEventType;
    }

    @Nullable
    public String getPushType() {
        return mPushType;
    }

    @Nullable
    public String getReceiptData() {
        return mReceiptData;
    }

    @Nullable
    public String getServiceZone() {
        return mServiceZone;
    }

    /**
     * The match is exact and case-sensitive: "OPENED" passes, but "opened" fails.
     */
    public boolean isSupportEventType() {
        return mEventType != null &&
                (mEventType.equals("OPENED") ||
                        mEventType.equals("RECEIVED"));
    }

    public boolean isSupportPushType() {
        return mPushType != null && mPushType.equals("FCM");
    }

    /**
     * The checks run in a fixed order and only the first failure is logged. For example, an event
     * with no app key and an unknown event type logs only the initialization message.
     */
    public boolean isValid() {
        boolean result = false;

        if (mAppKey == null || mServiceZone == null) {
            PushLog.e(TAG, "ToastPush has never been initialized.");
        } else if (!isSupportEventType()) {
            PushLog.e(TAG, "\"" + mEventType + "\" is an unknown event type.");
        } else if (!isSupportPushType()) {
            PushLog.e(TAG, "Push type \"" + mPushType + "\" does not support analytics.");
        } else if (mReceiptData == null) {
            PushLog.e(TAG, "Cannot find receipt data.");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Call this only after isValid, which guarantees receipt data is present. The receipt string
     * is parsed and nested as a JSON object rather than a string, so receipt text that is not JSON
     * throws JSONException. The app key and zone are not part of the body; EventSender puts them
     * in the URL instead.
     */
    @NonNull
    public String toRequestBody() throws JSONException {
        return new JSONObject()
                .put("event", mEventType)
                .put("eventDateTime", mDate)
                .put("messageDeliveryReceiptData", new JSONObject(mReceiptData))
                .toString();
    }

    @NonNull
    @Override
    public String toString() {
        return "AnalyticsEvent{" +
                "appKey='" + mAppKey + '\'' +
                ", serviceZone=" + mServiceZone +
                ", eventType='" + mEventType + '\'' +
                ", pushType='" + mPushType + '\'' +
                ", receiptData='" + mReceiptData + '\'' +
                ", date='" + mDate + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mAppKey);
        dest.writeString(mServiceZone);
        dest.writeString(mPushType);
        dest.writeString(mEventType);
        dest.writeString(mReceiptData);
        dest.writeString(mDate);
    }

    /**
     * The app key and zone default to the stored preferences, and the setters override them.
     * Within the builder, the last call that sets a field wins.
     */
    public static class Builder {
        @Nullable
        private String appKey;
        @Nullable
        private ServiceZone serviceZone;
        @NonNull
        private String eventType;
        @Nullable
        private String pushType;
        @Nullable
        private String receiptData;
        @Nullable
        private Date date;

        public Builder(@NonNull final Context context,
                       @NonNull final String eventType) {
            // Preferences are read once, here. Changes to them after the builder exists do not
            // reach this event.
            final PushPreferences preferences = PushPreferences.getPreferences(context);
            appKey = preferences.getAppKey();
            serviceZone = preferences.getServiceZone();
            this.eventType = eventType;
        }

        @NonNull
        public AnalyticsEvent build() {
            return new AnalyticsEvent(this);
        }

        @NonNull
        public Builder setAppKey(@NonNull final String appKey) {
            this.appKey = appKey;
            return this;
        }

        @NonNull
        public Builder setDate(@Nullable final Date date) {
            this.date = date;
            return this;
        }

        @NonNull
        public Builder setPushMessage(@NonNull final ToastPushMessage message) {
            // Both values come from the message, so a later setPushType or setReceiptData call
            // replaces them, and an earlier one is overwritten.
            pushType = message.getPushType();
            receiptData = message.getReceiptData();
            return this;
        }

        @NonNull
        public Builder setPushType(@NonNull final String pushType) {
            this.pushType = pushType;
            return this;
        }

        @NonNull
        public Builder setReceiptData(@NonNull final String receiptData) {
            this.receiptData = receiptData;
            return this;
        }

        @NonNull
        public Builder setServiceZone(@NonNull final ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }
    }
}
