package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Top-level rich push payload. Every part is optional. A part that is present but invalid ends up
 * null, exactly like an absent one.
 */
public class RichMessage implements Parcelable {
    private static final String KEY_GROUP = "group";
    private static final String KEY_LARGE_ICON = "largeIcon";
    private static final String KEY_MEDIA = "media";
    private static final String KEY_BUTTONS = "buttons";

    public static final Parcelable.Creator<RichMessage> CREATOR = new Parcelable.Creator<RichMessage>() {
        @Override
        public RichMessage createFromParcel(Parcel parcel) {
            return new RichMessage(parcel);
        }

        @Override
        public RichMessage[] newArray(int size) {
            return new RichMessage[size];
        }
    };

    @Nullable
    private GroupInfo group;
    @Nullable
    private LargeIconInfo largeIcon;
    @Nullable
    private MediaInfo media;
    @Nullable
    private List<ButtonInfo> buttons;


    /**
     * Reads in the order writeToParcel writes: group, large icon, media, buttons. Each class
     * loader lets readParcelable resolve the class name stored with the data.
     */
    protected RichMessage(Parcel parcel) {
        this.group = parcel.readParcelable(GroupInfo.class.getClassLoader());
        this.largeIcon = parcel.readParcelable(LargeIconInfo.class.getClassLoader());
        this.media = parcel.readParcelable(MediaInfo.class.getClassLoader());
        // After unparceling, buttons is never null, even when a null list was written.
        this.buttons = new ArrayList<>();
        parcel.readTypedList(this.buttons, ButtonInfo.CREATOR);
    }

    /**
     * Keeps the given list reference, so later changes to the caller's list are visible here.
     */
    public RichMessage(@Nullable GroupInfo group, @Nullable LargeIconInfo largeIcon, @Nullable MediaInfo media, @Nullable List<ButtonInfo> buttons) {
        this.group = group;
        this.largeIcon = largeIcon;
        this.media = media;
        this.buttons = buttons;
    }

    /**
     * Build a RichMessage object from JSONObject with specified key-value set.
     *
     * @param object JSONObject of key-value set. It can be null.
     * @return RichMessage object created from JSONObject. Null if the object is null.
     */
    @Nullable
    public static RichMessage from(@Nullable JSONObject object) {
        RichMessage message = null;
        if (object != null) {
            // has() separates an absent key from a present one. A present value that is not a JSON
            // object gives null from optJSONObject, and the part's from() then returns null.
            GroupInfo group = object.has(KEY_GROUP) ? GroupInfo.from(object.optJSONObject(KEY_GROUP)) : null;
            LargeIconInfo largeIcon = object.has(KEY_LARGE_ICON) ? LargeIconInfo.from(object.optJSONObject(KEY_LARGE_ICON)) : null;
            MediaInfo media = object.has(KEY_MEDIA) ? MediaInfo.from(object.optJSONObject(KEY_MEDIA)) : null;
            List<ButtonInfo> buttons = null;

            // If 'buttons' exists, the list is non-null even when the value is not an array or no
            // entry is valid. An absent key leaves it null.
            if (object.has(KEY_BUTTONS)) {
                JSONArray array = object.optJSONArray(KEY_BUTTONS);
                buttons = new ArrayList<>();

                for (int i = 0; array != null && i < array.length(); i++) {
                    // Invalid entries are skipped rather than stored as null, so list positions
                    // can differ from array indices. For example, [valid, invalid, valid] yields
                    // two buttons.
                    ButtonInfo button = ButtonInfo.from(array.optJSONObject(i));
                    if (button != null) {
                        buttons.add(button);
                    }
                }
            }

            message = new RichMessage(group, largeIcon, media, buttons);
        }

        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Return the field 'buttons' in rich push message.
     *
     * @return List of {@link ButtonInfo}. It can be null if it isn't set.
     */
    @Nullable
    public List<ButtonInfo> getButtons() {
        return buttons;
    }

    /**
     * Return the field 'group' in rich push message.
     *
     * @return {@link GroupInfo} instance. It can be null if it isn't set.
     */
    @Nullable
    public GroupInfo getGroup() {
        return group;
    }

    /**
     * Return the field 'largeIcon' in rich push message.
     *
     * @return {@link LargeIconInfo} instance. It can be null if it isn't set.
     */
    @Nullable
    public LargeIconInfo getLargeIcon() {
        return largeIcon;
    }

    /**
     * Return the field 'media' in rich push message.
     *
     * @return {@link MediaInfo} instance. It can be null if it isn't set.
     */
    @Nullable
    public MediaInfo getMedia() {
        return media;
    }

    /**
     * Set the action list of notification.
     *
     * @param buttons list of {@link ButtonInfo}. It can be null or empty.
     */
    public void setButtons(@Nullable List<ButtonInfo> buttons) {
        this.buttons = buttons;
    }

    /**
     * Set the information of grouped notification.
     *
     * @param group information for group notification. It can be null.
     */
    public void setGroup(@Nullable GroupInfo group) {
        this.group = group;
    }

    /**
     * Set the information of large icon in notification.
     *
     * @param largeIcon information for largeIcon in notification. It can be null.
     */
    public void setLargeIcon(@Nullable LargeIconInfo largeIcon) {
        this.largeIcon = largeIcon;
    }

    /**
     * Set the information of media to be displayed on the notification as a large image.
     *
     * @param media information for media to be displayed as a large image in notification. It can be null.
     */
    public void setMedia(@Nullable MediaInfo media) {
        this.media = media;
    }

    @Override
    @NonNull
    public String toString() {
        return "RichMessage{" +
                "group=" + group +
                ", largeIcon=" + largeIcon +
                ", media=" + media +
                ", buttons=" + buttons +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeParcelable stores the class name ahead of the data and accepts null, which
        // readParcelable turns back into null.
        parcel.writeParcelable(this.group, i);
        parcel.writeParcelable(this.largeIcon, i);
        parcel.writeParcelable(this.media, i);
        parcel.writeTypedList(this.buttons);
    }
}
