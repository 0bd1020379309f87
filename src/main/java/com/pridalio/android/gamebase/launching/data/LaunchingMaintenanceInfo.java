/*
 * Read-only view of the maintenance section of the launching data: the fields are package-private
 * with no setters here, and each getter returns its field as it is.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * launching.maintenance: the maintenance period and the page that tells of it.
 */
public final class LaunchingMaintenanceInfo extends ValueObject {
    /**
     * All values are kept as strings, so dates and the timezone are not parsed or checked here;
     * any field never filled reads as null.
     */
    String url;
    String pageTypeCode;
    String message;
    String beginDate;
    String endDate;
    String timezone;
    String localBeginDate;
    String localEndDate;

    public String getUrl() {
        return url;
    }

    public String getPageTypeCode() {
        return pageTypeCode;
    }

    public String getMessage() {
        return message;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getLocalBeginDate() {
        return localBeginDate;
    }

    public String getLocalEndDate() {
        return localEndDate;
    }
}
