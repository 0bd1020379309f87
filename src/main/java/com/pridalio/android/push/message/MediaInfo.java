package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.push.PushLog;

import org.json.JSONObject;

/**
 * Expanded-image data for a notification. from() only accepts a known media type together with a
 * non-empty source.
 */
public class MediaInfo implements Parcelable {
    private static final String KEY_MEDIA_TYPE = "mediaType";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_EXPANDABLE = "expandable";

    private static final String TAG = MediaInfo.class.getSimpleName();

    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel parcel) {
            return new MediaInfo(parcel);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    @NonNull
    private MediaType mediaType;
    @Nullable
    private String source;
    private boolean expandable;


    protected MediaInfo(Parcel parcel) {
        // Reads in the order type name, source, expandable flag. Unlike ButtonInfo, this calls
        // valueOf directly, so a name that is not a MediaType constant throws
        // IllegalArgumentException instead of becoming UNKNOWN.
        this.mediaType = MediaType.valueOf(parcel.readString());
        this.source = parcel.readString();
        // Only 1 reads as true. writeToParcel writes 1 or 0.
        this.expandable = (parcel.readInt() == 1);
    }

    private MediaInfo(@NonNull MediaType mediaType, @Nullable String source, boolean expandable) {
        this.mediaType = mediaType;
        this.source = source;
        this.expandable = expandable;
    }

    /**
     * Build a MediaInfo object from JSONObject with specified key-value set.
     *
     * @param object JSONObject of key-value set. It can be null or must have fields 'mediaType' and 'source'.
     * @return MediaInfo object created from JSONObject. Null if the object contains invalid key-value.
     */
    @Nullable
    public static MediaInfo from(@Nullable JSONObject object) {
        MediaInfo info = null;
        if (object != null) {
            // A missing or unrecognised type, including a literal "UNKNOWN", makes the whole media
            // entry null.
            MediaType type = MediaType.from(object.optString(KEY_MEDIA_TYPE));
            if (type == MediaType.UNKNOWN) {
                PushLog.e(TAG, "media.mediaType is unknown");
            } else {
                String source = object.optString(KEY_SOURCE);
                if (TextUtils.isEmpty(source)) {
                    PushLog.e(TAG, "media.source is invalid : " + source);
                } else {
                    // 'expandable' is optional and defaults to false when absent.
                    info = new MediaInfo(type, source, object.optBoolean(KEY_EXPANDABLE));
                }
            }
        }
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Return the field 'mediaType' in media information.
     *
     * @return type of the media included in the rich push
     */
    @Nullable
    public MediaType getMediaType() {
        return mediaType;
    }

    /**
     * Return the field 'source' in media information.
     *
     * @return A image url for the expanded push. It can be null if it isn't set
     */
    @Nullable
    public String getSource() {
        return source;
    }

    /**
     * Return the field 'expandable' in media information.
     *
     * @return True if media can be expanded
     */
    public boolean isExpandable() {
        return expandable;
    }

    /**
     * Set the expandable value of media on the notification
     *
     * @param expandable Expandable value of media. It can be true or false
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    /**
     * Set the enumeration type of media.
     *
     * @param mediaType the type enumeration of media.
     */
    public void setMediaType(@Nullable MediaType mediaType) {
        // toString and writeToParcel call name() on this field, so it must not be null when either
        // one runs.
        this.mediaType = mediaType;
    }

    /**
     * Set the url of expanded image used on the notification.
     *
     * @param source URL of image to be expanded for notification.
     */
    public void setSource(@Nullable String source) {
        this.source = source;
    }

    @Override
    @NonNull
    public String toString() {
        return "MediaInfo{" +
                "mediaType='" + mediaType.name() + '\'' +
                ", source='" + source + '\'' +
                ", expandable=" + expandable +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the constant name. The reading side uses valueOf, so renaming a constant makes
        // older parcels throw on read.
        parcel.writeString(this.mediaType.name());
        parcel.writeString(this.source);
        parcel.writeInt(this.expandable ? 1 : 0);
    }

    /**
     * Constant names are the accepted 'mediaType' values, matched case-sensitively. UNKNOWN stands
     * for anything else.
     */
    public enum MediaType {
        UNKNOWN,
        IMAGE,
        ;

        private static final String TAG = MediaType.class.getSimpleName();

        @NonNull
        public static MediaType from(@Nullable String value) {
            MediaType type;

            if (TextUtils.isEmpty(value)) {
                type = UNKNOWN;
                PushLog.e(TAG, "richMessage.media.mediaType cannot null or empty.");
            } else {
                try {
                    type = MediaType.valueOf(value);
                } catch (IllegalArgumentException e) {
                    type = UNKNOWN;
                    PushLog.e(TAG, "richMessage.media.mediaType=" + value + " is not supported.", e);
                }
            }

            return type;
        }
    }
}
