package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Decides whether title and body text are treated as HTML. HtmlCompat does the parsing.
 */
public class StyleInfo implements Parcelable {
    private static final String KEY_USE_HTML_STYLE = "useHtmlStyle";

    public static final Parcelable.Creator<StyleInfo> CREATOR = new Parcelable.Creator<StyleInfo>() {
        @Override
        public StyleInfo createFromParcel(Parcel parcel) {
            return new StyleInfo(parcel);
        }

        @Override
        public StyleInfo[] newArray(int size) {
            return new StyleInfo[size];
        }
    };

    private boolean useHtml;

    /**
     * Only 1 reads as true. writeToParcel writes 1 or 0.
     */
    protected StyleInfo(Parcel parcel) {
        this.useHtml = (parcel.readInt() == 1);
    }

    private StyleInfo(boolean useHtml) {
        this.useHtml = useHtml;
    }

    /**
     * Build a StyleInfo object from JSONObject with specified key-value set.
     *
     * @param object JSONObject of key-value set. It can be null or may have field 'useHtmlStyle'.
     * @return StyleInfo object created from JSONObject. Null if the object is null.
     */
    @Nullable
    public static StyleInfo from(@Nullable JSONObject object) {
        // Any non-null object yields a StyleInfo. A missing 'useHtmlStyle' gives false, so {}
        // produces useHtml false rather than null.
        return (object == null) ? null : new StyleInfo(object.optBoolean(KEY_USE_HTML_STYLE));

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Return the field 'useHtmlStyle' in style information.
     *
     * @return True if specified tags are decorated with HTML
     */
    public boolean isUseHtml() {
        return useHtml;
    }

    /**
     * Set the value whether to use HTML for the title and body text
     *
     * @param useHtml Whether to decorate title and body texts with HTML tags
     */
    public void setUseHtml(boolean useHtml) {
        this.useHtml = useHtml;
    }

    @Override
    @NonNull
    public String toString() {
        return "StyleInfo{" +
                "useHtml='" + useHtml + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.useHtml ? 1 : 0);
    }
}
