/*
 * Holds the ticket attached to a failed add-mapping GamebaseException and reads it back from that
 * exception.
 */
package com.pridalio.android.gamebase.auth.mapping.data;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

public final class ForcingMappingTicket extends ValueObject {
    /**
     * Must match the extra key AuthMappingImpl uses when it attaches the ticket.
     */
    public static final String KEY_FORCING_MAPPING_TICKET = "forcingMappingTicket";

    public String mappedUserId;

    /** Member's unique user ID */
    public String userId;

    /** Provider Code */
    public String idPCode;

    /** Forcing Mapping Key */
    public String forcingMappingKey;

    public long expirationDate;

    private ForcingMappingTicket() {
    }

    public static ForcingMappingTicket from(@NonNull GamebaseException e) {
        ForcingMappingTicket forcingMappingTicket = null;

        try {
            // Returns null when the extra is missing, is not a ForcingMappingTicket (the
            // ClassCastException is swallowed), or getExtra itself throws.
            forcingMappingTicket = (ForcingMappingTicket) e.getExtra(KEY_FORCING_MAPPING_TICKET);
        } catch (Exception ex) {
            // There does not exist key.
        }

        return forcingMappingTicket;
    }
}
