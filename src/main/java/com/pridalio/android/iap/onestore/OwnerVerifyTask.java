package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.onestore.client.api.PurchaseData;

/**
 * Verification task that first checks the payload against the app key and the user ID.
 */
class OwnerVerifyTask extends PurchaseVerifyTask<ReservedPurchasePayload> {
    /**
     * A constructor taking the billing client and a purchase to verify.
     *
     * @param purchaseManager The contained {@link OneStoreBillingClient}
     * @param purchaseInfo    The purchase to verify.
     * @param appUserId       The string identifying the user
     * @param payload         The developer payload
     */
    OwnerVerifyTask(@NonNull OneStoreBillingClient purchaseManager, @NonNull PurchaseData purchaseInfo,
        @NonNull String appUserId, @NonNull ReservedPurchasePayload payload) {
        super(purchaseManager, purchaseInfo, appUserId, payload);
    }

    /**
     * Throws code 6 when the payload hash does not match this app key and user ID.
     */
    private void checkOwner(@NonNull OneStoreBillingClient purchaseManager,
        @NonNull String appUserId, @NonNull ReservedPurchasePayload payload) throws IapException {
        if (!payload.verifyHash(purchaseManager.getAppKey(), appUserId)) {
            throw new IapException(6, "Purchase made with another app or user ID.");
        }
    }

    @NonNull @Override IapPurchase fetchPurchase(@NonNull OneStoreBillingClient purchaseManager,
        @NonNull PurchaseData purchaseInfo, @NonNull String appUserId, @NonNull ReservedPurchasePayload payload) throws IapException {
        // The owner check runs before verifyReservedPurchase, so a mismatched payload never
        // reaches that call. Its exception is reported by the base class under VERIFY_PURCHASE.
        checkOwner(purchaseManager, appUserId, payload);
        // Only the inner payload string is sent, not the whole ReservedPurchasePayload.
        return purchaseManager.verifyReservedPurchase(purchaseInfo, payload.getPayload());
    }
}
