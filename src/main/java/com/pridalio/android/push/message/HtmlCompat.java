package com.pridalio.android.push.message;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;

public class HtmlCompat {
    private HtmlCompat() { }

    /**
     * Parse a string of Html form to an Android specific Html object.
     *
     * @param html String of capable Html.
     * @return Styled text parsed from the Html, or the input itself if it is empty.
     */
    @NonNull
    public static CharSequence fromHtmlString(@NonNull  String html) {
        if (!TextUtils.isEmpty(html)) {
            // The flags overload exists from API 24. LEGACY mode parses the same way as the
            // one-argument call used on older versions.
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                    : Html.fromHtml(html);
        }

        // Empty input is returned unchanged, without HTML parsing.
        return html;
    }
}
