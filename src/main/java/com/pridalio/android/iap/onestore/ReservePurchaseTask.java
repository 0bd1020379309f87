package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapTask;

import java.util.Map;

/**
 * Task to reserve purchase.
 */
class ReservePurchaseTask implements IapTask {
    private static final String TAG = "ReservePurchaseTask";

    @NonNull
    private final OneStoreBillingClient store;
    @NonNull
    private final IapProductDetails productDetails;
    @NonNull
    private final String userId;
    /**
     * Optional. Passed to the store unchanged, including null.
     */
    @Nullable
    private final String developerPayload;
    /**
     * Optional. Passed to the store unchanged, including null.
     */
    @Nullable
    private final Map<String, String> extraParams;

    /**
     * Constructor.
     *
     * @param store          The OneStore client.
     * @param productDetails The product details.
     * @param userId         The user ID.
     * @param developerPayload  Developer payload.
     * @param extraParams       Extra parameters.
     */
    ReservePurchaseTask(@NonNull OneStoreBillingClient store,
                        @NonNull IapProductDetails productDetails,
                        @NonNull String userId,
                        @Nullable String developerPayload,
                        @Nullable Map<String, String> extraParams) {
        this.store = store;
        this.productDetails = productDetails;
        this.userId = userId;
        this.developerPayload = developerPayload;
        this.extraParams = extraParams;
    }

    @NonNull
    @Override
    @WorkerThread
    public Object execute() throws IapException {
        // The returned Object is always an IapReservation.
        return reservePurchase();
    }

    /**
     * Runs the purchase reservation for the specific product details.
     *
     * @return The reserved purchase information.
     * @throws IapException Thrown when the purchase reservation fails for some reasons.
     */
    @SuppressWarnings({"WeakerAccess"})
    @NonNull
    @WorkerThread
    public IapReservation reservePurchase()
            throws IapException {
        IapLog.d(TAG, "Execute the purchase reservation task.\n" +
                      "productDetails: " + productDetails + "\n" +
                      "userId: " + userId);

        // Progress is reported before the store call, so the attempt appears in the remote log
        // even when the reservation fails.
        reportProgress("Reserve purchase flow(" + productDetails.getProductId() + ").");
        // Fields are passed explicitly so reserve depends only on its arguments.
        return reserve(productDetails, userId, developerPayload, extraParams);
    }

    /**
     * Processes the purchase reservation for the specific product details with user id.
     *
     * @param productDetails The product details.
     * @param userId         User id
     * @param developerPayload  Developer payload.
     * @param extraParams       Extra parameters.
     * @return The reserved purchase information.
     * @throws IapException Thrown when the purchase reservation fails for some reasons.
     */
    @NonNull
    private IapReservation reserve(@NonNull IapProductDetails productDetails,
                                   @NonNull String userId,
                                   @Nullable String developerPayload,
                                   @Nullable Map<String, String> extraParams)
            throws IapException {
        try {
            // Only the product ID and price are taken from the details. The price is sent exactly
            // as IapProductDetails reports it.
            return store.reservePurchase(productDetails.getProductId(),
                                         productDetails.getPrice(),
                                         userId,
                                         developerPayload,
                                         extraParams);
        } catch (IapException e) {
            // The product details are reported as the product for context, then the exception is
            // rethrown. No local error log is written here.
            reportError(e, productDetails);
            throw e;
        }
    }

    /**
     * Errors use the product-error channel, not the purchase-error one, because no purchase data
     * exists yet.
     */
    private void reportError(@NonNull IapException e, @Nullable IapProduct product) {
        OneStoreLogger.logProductError(store, "RESERVE_PURCHASE",
                                       e.getMessage(),
                                       userId,
                                       e.getResult(),
                                       product);
    }

    private void reportProgress(@NonNull String message) {
        OneStoreLogger.logDebug(store, "RESERVE_PURCHASE", message, userId);
    }
}
