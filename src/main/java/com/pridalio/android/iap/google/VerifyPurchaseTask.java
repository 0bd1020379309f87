package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

/**
 * A task to verify the purchase
 * @param <T> The type of {@link PurchasePayload}
 * @see com.pridalio.android.iap.google.PackageVerifyPurchaseTask
 */
abstract class VerifyPurchaseTask<T extends PurchasePayload> implements IapTask {
    private static final String TAG = "VerifyPurchaseTask";

    @NonNull
    private final GoogleBillingClient store;
    @NonNull
    private final BillingPurchase purchase;
    @NonNull
    private final T payload;
    /**
     * Captured once at construction and attached only to failure reports.
     */
    private final boolean developerPayloadEmpty;

    /**
     * Create a VerifyPurchaseTask instance.
     *
     * @param store The GoogleBillingClient instance of the store
     * @param purchase Received from updated purchase list
     * @param payload Extracted from the purchase object's developer payload
     */
    VerifyPurchaseTask(@NonNull GoogleBillingClient store, @NonNull BillingPurchase purchase,
                       @NonNull T payload) {
        this.store = store;
        this.purchase = purchase;
        this.payload = payload;
        // Empty covers both a null and a zero-length developer payload.
        this.developerPayloadEmpty = TextUtils.isEmpty(purchase.getDeveloperPayload());
    }

    /**
     * Change purchase status after finish verify purchase.
     * Changes available only for product type is consumable.
     *
     * @param iapPurchase verified iap purchase has access token.
     * @throws IapException if fail to change verified purchase's status
     */
    private void changeStatus(@NonNull IapPurchase iapPurchase) throws IapException {
        // Skip the status change for non-consumable products.
        if (!"CONSUMABLE".equalsIgnoreCase(iapPurchase.getProductType())) {
            return;
        }

        // Only consumables are marked "VERIFY_COMPLETED". The product type here comes from the
        // verified purchase, not from the payload.
        try {
            final String accessToken = iapPurchase.getAccessToken();
            store.changePurchaseStatus(accessToken, "VERIFY_COMPLETED");
            IapLog.d(TAG, "Purchase status changing was successful: " + iapPurchase.getProductId());
            reportEvent("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.");
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to change purchase status: " + e);
            reportFailure("CHANGE_PURCHASE_STATUS", e);
            // Code 104 is reported but swallowed, so verification still succeeds. Any other code
            // fails the whole task even though verify() already passed.
            if (e.getResult().getCode() != 104) {
                throw e;
            }
        }
    }

    /**
     * Reports the event to the purchase event log.
     */
    private void reportEvent(@NonNull String eventType, @NonNull String message) {
        PaymentLogger.log(store, eventType, message, payload.getUserId(), purchase);
    }

    /**
     * Checks validity of the given product type.
     *
     * @throws IapException with code 4 if the product type is not supported.
     */
    private void checkProductType() throws IapException {
        final String productType = payload.getProductType();
        // Unsupported types fail with code 4 before any fetch or consumption happens.
        if (!GoogleBillingClient.isSupportedProductType(productType)) {
            final IapException e = new IapException(4,
                    String.format("Product type(\"%s\") is not supported.", productType));
            reportFailure("VERIFY_PURCHASE", e);
            throw e;
        }
    }

    /**
     * Verifies the purchase and returns the built {@link IapPurchase} object.
     *
     * @return the complete iap purchase object.
     * @throws IapException if an error occurred in the verification
     */
    @NonNull
    private IapPurchase verify() throws IapException {
        try {
            IapPurchase iapPurchase = fetchPurchase(store, purchase, payload);
            IapLog.d(TAG, "Purchase verification was successful: " + iapPurchase);
            reportEvent("VERIFY_PURCHASE", "Purchase verification was successful.");
            return iapPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            reportFailure("VERIFY_PURCHASE", e);
            throw e;
        }
    }

    /**
     * Consumes the purchase if the product is consumable.
     */
    private void consume() {
        // Skip the consumption for non-consumable products.
        if (!"CONSUMABLE".equalsIgnoreCase(payload.getProductType())) {
            return;
        }

        try {
            store.consumePurchase(purchase.getPurchaseToken());
            IapLog.d(TAG, "Purchase consumption was successful: " + purchase.getProductId());
            reportEvent("CONSUME_PURCHASE", "Purchase consumption was successful.");
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to consume purchase: " + e);
            reportFailure("CONSUME_PURCHASE", e);
        }
    }

    /**
     * Executes this purchase verification task.
     *
     * @return An {@link IapPurchase} instance containing the verified information.
     * @see #runVerification()
     */
    @NonNull
    @WorkerThread
    @Override
    public Object execute() throws IapException {
        return runVerification();
    }

    /**
     * Starts the verification process.
     *
     * @return An {@link IapPurchase} instance containing the verified information.
     * @throws IapException when the verify-purchase failed
     */
    @NonNull
    @WorkerThread
    public IapPurchase runVerification() throws IapException {
        IapLog.d(TAG, "Execute the purchase verification task.\n" +
                "purchase: " + purchase +"\n" +
                "developerPayload: " + payload);

        // Runs before verify(), so an unsupported type is never fetched or consumed.
        checkProductType();

        IapPurchase iapPurchase;

        try {
            iapPurchase = verify();
        } catch (IapException e) {
            // On code 105 the purchase is still consumed before the error is rethrown. Any other
            // failure leaves it unconsumed.
            if (e.getResult().getCode() == 105) {
                consume();
            }
            throw e;
        }

        // The status change comes before consumption. If changeStatus throws, consume() is skipped
        // and the purchase stays owned.
        changeStatus(iapPurchase);
        consume();

        IapLog.d(TAG, "Purchase verification task finished.");

        return iapPurchase;
    }

    /**
     * Fetches the iap purchase object with the given information.
     *
     * @param store The GoogleBillingClient instance of the store
     * @param purchase Received from updated purchase list
     * @param payload Extracted from the purchase object's developer payload
     * @return the built iap purchase object
     */
    @NonNull
    abstract IapPurchase fetchPurchase(@NonNull GoogleBillingClient store,
                                       @NonNull BillingPurchase purchase, @NonNull T payload) throws IapException;

    /**
     * Package-private so subclasses report failures with the same user id, purchase and
     * empty-payload flag.
     */
    void reportFailure(@NonNull String eventType, @NonNull IapException e) {
        PaymentLogger.log(store, eventType, e.getMessage(),
                payload.getUserId(), e.getResult(), purchase, developerPayloadEmpty);
    }
}
