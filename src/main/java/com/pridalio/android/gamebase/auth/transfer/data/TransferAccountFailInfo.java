package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Transfer account failure information
 */
public final class TransferAccountFailInfo extends ValueObject {

    /**
     * Transfer account failure ID
     */
    public String id;

    /**
     * Game app ID
     */
    public String appId;

    /**
     * Registered date of the failure (server)
     */
    public long regDate;

    /**
     * The number of times failures have occurred in succession
     */
    public int failCount;

    /**
     * Log-in restriction time and date (server)
     */
    public long blockEndDate;

    /**
     * Failure status
     */
    public String status;

    /**
     * Constructor
     */
    private TransferAccountFailInfo() {
    }

    /**
     * @param e the exception object
     * @return the failure information stored in the exception, or {@code null} if it cannot be obtained
     */
    public static TransferAccountFailInfo from(GamebaseException e) {
        // The literal must equal TransferAccountManager.FAIL_TRANSFER_ACCOUNT_KEY.
        try {
            // A null extra casts to null. An extra of another type, or a null e, raises an
            // exception that is caught, so the caller gets null and never an exception.
            return (TransferAccountFailInfo) e.getExtra("failTransferAccount");
        } catch (Exception exception) {
            return null;
        }
    }
}
