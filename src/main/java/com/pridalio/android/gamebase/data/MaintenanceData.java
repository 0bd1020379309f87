/*
 * Holds the maintenance details handed to the bundled page as one value; its fields match
 * LaunchingMaintenanceInfo's, except that it has maintenanceUuid where that class has url.
 */
package com.pridalio.android.gamebase.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What the bundled maintenance page shows (gamebase://getMaintenanceInfo).
 */
public final class MaintenanceData extends ValueObject {
    String maintenanceUuid;
    String message;
    String beginDate;
    String endDate;
    String timezone;
    String localBeginDate;
    String localEndDate;
    String pageTypeCode;

    /**
     * Stores every argument as given, with no null checks or date parsing; the argument order
     * follows the field order.
     */
    public MaintenanceData(String maintenanceUuid, String message, String beginDate, String endDate,
                           String timezone, String localBeginDate, String localEndDate, String pageTypeCode) {
        this.maintenanceUuid = maintenanceUuid;
        this.message = message;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.timezone = timezone;
        this.localBeginDate = localBeginDate;
        this.localEndDate = localEndDate;
        this.pageTypeCode = pageTypeCode;
    }
}
