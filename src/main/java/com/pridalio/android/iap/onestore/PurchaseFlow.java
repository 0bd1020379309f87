package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.onestore.client.api.PurchaseData;

/**
 * Finish the purchase in purchase flow.
 */
class PurchaseFlow extends PurchaseVerifyTask<NonReservedPurchasePayload> {

    PurchaseFlow(@NonNull OneStoreBillingClient store,
                 @NonNull PurchaseData data,
                 @NonNull String userId,
                 @NonNull NonReservedPurchasePayload payload) {
        super(store, data, userId, payload);
    }

    /**
     * A false result from matchesUser means the payload belongs to another user. It fails
     * with code 6, the same code and message the reprocess tasks use for a legacy user mismatch.
     */
    private void checkUserId(@NonNull String userId, @NonNull NonReservedPurchasePayload payload)
            throws IapException {
        // Check whether the user ID of the payload is matched with this user ID.
        if (!payload.matchesUser(userId)) {
            throw new IapException(6,
                                   "Purchase made with another user ID.");
        }
    }

    @NonNull
    @Override
    IapPurchase fetchPurchase(@NonNull OneStoreBillingClient store,
                           @NonNull PurchaseData data,
                           @NonNull String userId,
                           @NonNull NonReservedPurchasePayload payload)
            throws IapException {

        // The user check runs before the store call, so a purchase for another user is never
        // verified.
        checkUserId(userId, payload);
        // The price argument is derived from the payload's payment sequence, not from the product
        // data.
        return store.verifyPurchase(data, OneStoreBillingClient.parsePrice(payload.getPaymentSequence()), userId);
    }

}
