package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.push.PushLog;

import org.json.JSONObject;

/**
 * Notification grouping data. from() guarantees a non-empty key and a non-null description.
 * Parcels and setters keep whatever they are given.
 */
public class GroupInfo implements Parcelable {
    private static final String KEY_GROUP_KEY = "key";
    private static final String KEY_DESCRIPTION = "description";

    private static final String TAG = GroupInfo.class.getSimpleName();

    public static final Parcelable.Creator<GroupInfo> CREATOR = new Parcelable.Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel parcel) {
            return new GroupInfo(parcel);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };

    @Nullable
    private String key;
    @Nullable
    private String description;


    /**
     * Reads in the order writeToParcel writes: key, then description.
     */
    protected GroupInfo(Parcel parcel) {
        this.key = parcel.readString();
        this.description = parcel.readString();
    }

    private GroupInfo(@NonNull String key, @NonNull String description) {
        this.key = key;
        this.description = description;
    }

    /**
     * Build a GroupInfo object from JSONObject with specified key-value set.
     *
     * @param object JSONObject of key-value set. It can be null or must have field 'key'.
     * @return GroupInfo object created from JSONObject. Null if the object contains invalid key-value.
     */
    @Nullable
    public static GroupInfo from(@Nullable JSONObject object) {
        GroupInfo info = null;
        if (object != null) {
            // A missing key reads as an empty string, so an absent key and an empty key are both
            // logged and give null.
            String key = object.optString(KEY_GROUP_KEY);
            if (TextUtils.isEmpty(key)) {
                PushLog.e(TAG, "group.key is invalid : " + key);
            } else {
                // Description is optional. When it is missing, optString returns "", so it is
                // stored as an empty string rather than null.
                String description = object.optString(KEY_DESCRIPTION);
                if (description == null) {
                    description = "";
                }
                info = new GroupInfo(key, description);
            }
        }
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Return the field 'description' in group information.
     *
     * @return A subtext describing the group. It can be null if it isn't set
     */
    @Nullable
    public String getDescription() {
        return description;
    }

    /**
     * Return the field 'key' in group information.
     *
     * @return A string identifying the group. It can be null if it isn't set
     */
    @Nullable
    public String getKey() {
        return key;
    }

    /**
     * Set the subtext describing the group.
     *
     * @param description Sub-text description of the group. It can be null or empty.
     */
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    /**
     * Set the key identifying the group of notifications.
     *
     * @param key Identifier for the notification group. It must not be null or empty.
     */
    public void setKey(@Nullable String key) {
        this.key = key;
    }

    @Override
    @NonNull
    public String toString() {
        return "GroupInfo{" +
                "key='" + key + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.key);
        parcel.writeString(this.description);
    }
}
