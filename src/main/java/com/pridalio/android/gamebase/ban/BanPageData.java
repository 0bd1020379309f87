/*
 * Immutable holder of the ban page's content: the constructor sets all twelve fields once and
 * nothing changes them afterwards. The date is already text, so any formatting of the ban dates
 * happens before construction.
 */
package com.pridalio.android.gamebase.ban;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Texts and values the ban detail page shows, handed to the page through the gamebase://getBanInfo
 * protocol.
 */
public final class BanPageData extends ValueObject {
    public final String title;
    public final String descriptionLabel;
    public final String userIdLabel;
    public final String userId;
    public final String reasonLabel;
    public final String message;
    public final String dateLabel;
    public final String date;
    public final String csGuide;
    public final String csLabel;
    public final String csUrl;
    public final String csInfo;

    /**
     * Arguments follow the order in which the fields are declared. All twelve are Strings, so a
     * swapped pair still compiles.
     */
    public BanPageData(String title, String descriptionLabel, String userIdLabel, String userId,
                       String reasonLabel, String message, String dateLabel, String date,
                       String csGuide, String csLabel, String csUrl, String csInfo) {
        this.title = title;
        this.descriptionLabel = descriptionLabel;
        this.userIdLabel = userIdLabel;
        this.userId = userId;
        this.reasonLabel = reasonLabel;
        this.message = message;
        this.dateLabel = dateLabel;
        this.date = date;
        this.csGuide = csGuide;
        this.csLabel = csLabel;
        this.csUrl = csUrl;
        this.csInfo = csInfo;
    }
}
