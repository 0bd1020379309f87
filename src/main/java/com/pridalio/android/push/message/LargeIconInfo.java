package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.push.PushLog;

import org.json.JSONObject;

/**
 * Holds the URL of the notification's large icon. from() only builds an instance when 'source' is
 * present and non-empty.
 */
public class LargeIconInfo implements Parcelable {
    private static final String KEY_SOURCE = "source";

    private static final String TAG = LargeIconInfo.class.getSimpleName();

    public static final Parcelable.Creator<LargeIconInfo> CREATOR = new Parcelable.Creator<LargeIconInfo>() {
        @Override
        public LargeIconInfo createFromParcel(Parcel parcel) {
            return new LargeIconInfo(parcel);
        }

        @Override
        public LargeIconInfo[] newArray(int size) {
            return new LargeIconInfo[size];
        }
    };

    @Nullable
    private String source;


    /**
     * A single string, matching writeToParcel. It is null here if null was written.
     */
    protected LargeIconInfo(Parcel parcel) {
        this.source = parcel.readString();
    }

    private LargeIconInfo(@Nullable String source) {
        this.source = source;
    }

    /**
     * Build a LargeIconInfo object from JSONObject with specified key-value set.
     *
     * @param object JSONObject of key-value set. It can be null or must have field 'source'.
     * @return LargeIconInfo object created from JSONObject. Null if the object contains invalid key-value.
     */
    @Nullable
    public static LargeIconInfo from(@Nullable JSONObject object) {
        LargeIconInfo info = null;
        if (object != null) {
            // A missing 'source' reads as an empty string. An absent or empty value is therefore
            // logged, and the method returns null.
            String source = object.optString(KEY_SOURCE);
            if (TextUtils.isEmpty(source)) {
                PushLog.e(TAG, "largeIcon.source is invalid : " + source);
            } else {
                info = new LargeIconInfo(source);
            }
        }
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Return the field 'source' in large icon information.
     *
     * @return A image url for a larger icon. It can be null if it isn't set
     */
    @Nullable
    public String getSource() {
        return source;
    }


    /**
     * Set the url of large image used on the notification.
     *
     * @param source URL of image to be used on the large icon of notification. It can be null or empty.
     */
    public void setSource(@Nullable String source) {
        // Unlike from(), this accepts null or empty values, and toString then prints them as
        // given.
        this.source = source;
    }

    @Override
    @NonNull
    public String toString() {
        return "LargeIconInfo{" +
                "source='" + source + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.source);
    }
}
