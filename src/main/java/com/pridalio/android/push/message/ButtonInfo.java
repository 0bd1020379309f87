package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.push.PushLog;

import org.json.JSONObject;

/**
 * Holds one notification button parsed from the rich message JSON. Instances built by from()
 * always have a known type and a non-empty name. Parcel and setter paths do not check either.
 */
public class ButtonInfo implements Parcelable {
    private static final String KEY_BUTTON_TYPE = "buttonType";
    private static final String KEY_NAME = "name";
    private static final String KEY_LINK = "link";
    private static final String KEY_HINT = "hint";
    private static final String TAG = ButtonInfo.class.getSimpleName();

    public static final Parcelable.Creator<ButtonInfo> CREATOR = new Parcelable.Creator<ButtonInfo>() {
        @Override
        public ButtonInfo createFromParcel(Parcel parcel) {
            return new ButtonInfo(parcel);
        }

        @Override
        public ButtonInfo[] newArray(int size) {
            return new ButtonInfo[size];
        }
    };

    @NonNull
    private ButtonType buttonType;
    @Nullable
    private String name;
    @Nullable
    private String link;
    @Nullable
    private String hint;

    /**
     * Reads fields in the same order writeToParcel writes them: type name, name, link, hint. A
     * type name that is not a constant becomes UNKNOWN instead of throwing.
     */
    protected ButtonInfo(Parcel parcel) {
        this.buttonType = ButtonType.from(parcel.readString());
        this.name = parcel.readString();
        this.link = parcel.readString();
        this.hint = parcel.readString();
    }

    private ButtonInfo(@NonNull ButtonType buttonType, @NonNull String name, @Nullable String link, @Nullable String hint) {
        this.buttonType = buttonType;
        this.name = name;
        this.link = link;
        this.hint = hint;
    }

    /**
     * Build a ButtonInfo object from JSONObject with specified key-value set.
     *
     * @param object JSONObject of key-value set. It can be null or must have all
     *               required information such as 'buttonType', 'name'.
     * @return ButtonInfo object created from JSONObject. Null if the object is null or contains invalid key-value.
     */
    @Nullable
    public static ButtonInfo from(@Nullable JSONObject object) {
        ButtonInfo info = null;
        if (object != null) {
            // optString gives an empty string for a missing key, and ButtonType.from maps that to
            // UNKNOWN. A literal "UNKNOWN" value is rejected here as well.
            ButtonType buttonType = ButtonType.from(object.optString(KEY_BUTTON_TYPE));
            if (buttonType == ButtonType.UNKNOWN) {
                PushLog.e(TAG, "button.buttonType is unknown");
            } else {
                String name = object.optString(KEY_NAME);
                if (TextUtils.isEmpty(name)) {
                    PushLog.e(TAG, "button.name is invalid : " + name);
                } else {
                    // Link and hint are optional. A missing one is stored as an empty string
                    // rather than null, because optString falls back to "".
                    info = new ButtonInfo(buttonType, name, object.optString(KEY_LINK), object.optString(KEY_HINT));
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
     * Return the field 'buttonType' in button information.
     *
     * @return One of {@link ButtonType} indicates the button type like REPLY, OPEN_APP.
     * This never returns null.
     */
    @NonNull
    public ButtonType getButtonType() {
        return buttonType;
    }

    /**
     * Return the field 'hint' in button information.
     *
     * @return The hint of the button. It can be null if it isn't set.
     */
    @Nullable
    public String getHint() {
        return hint;
    }

    /**
     * Return the field 'link' in button information.
     *
     * @return The link corresponding to the button. It can be null if it isn't set.
     */
    @Nullable
    public String getLink() {
        return link;
    }

    /**
     * Return the field 'name' in button information.
     *
     * @return The label displayed on the button. It can be null if it isn't set.
     */
    @Nullable
    public String getName() {
        return name;
    }

    /**
     * Set the type of button to be used in the notification.
     *
     * @param type It indicates the type of button, and must not be null.
     */
    public void setButtonType(@NonNull ButtonType type) {
        // Must not be null, because toString and writeToParcel call name() on it.
        buttonType = type;
    }

    /**
     * Set the hint of the button.
     *
     * @param hint Hint of the button. It can be null.
     */
    public void setHint(@Nullable String hint) {
        this.hint = hint;
    }

    /**
     * Set the url to which the button is targeted.
     *
     * @param link URL to be processed with a button. It can be null.
     */
    public void setLink(@Nullable String link) {
        this.link = link;
    }

    /**
     * Set the name of this button.
     *
     * @param name Name to be displayed on button of notification.
     */
    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Override
    @NonNull
    public String toString() {
        return "ButtonInfo{" +
                "buttonType=" + buttonType.name() +
                ", name='" + name + '\'' +
                ", link='" + link + '\'' +
                ", hint='" + hint + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parcel format is the constant name, not the ordinal. Constants can be reordered, but
        // renaming one turns old parcels into UNKNOWN.
        parcel.writeString(buttonType.name());
        parcel.writeString(name);
        parcel.writeString(link);
        parcel.writeString(hint);
    }

    /**
     * Constant names are the accepted JSON values of 'buttonType' and must match exactly. For
     * example, "OPEN_URL" matches and "open_url" does not.
     */
    public enum ButtonType {
        UNKNOWN,
        REPLY,
        OPEN_APP,
        OPEN_URL,
        DISMISS,
        ;
        private static final String TAG = ButtonType.class.getSimpleName();

        @NonNull
        public static ButtonType from(@Nullable String value) {
            ButtonType type;

            if (TextUtils.isEmpty(value)) {
                type = UNKNOWN;
                PushLog.e(TAG, "richMessage.buttons.buttonType MUST NOT be null or empty");
            } else {
                try {
                    // valueOf is case-sensitive and throws for any other name. The catch below
                    // maps that to UNKNOWN, so this method never returns null.
                    type = ButtonType.valueOf(value);
                } catch (IllegalArgumentException e) {
                    type = UNKNOWN;
                    PushLog.e(TAG, "Invalid richMessage.buttons.buttonType=" + value, e);
                }
            }

            return type;
        }
    }
}
