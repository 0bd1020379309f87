/*
 * Runs a purchase on a worker thread in three steps, each needing the one before: fetch the
 * product details, reserve a payment for the user, then hand the details and the reserved payment
 * sequence to the billing client to launch the purchase flow. The OneStoreBillingClient given at
 * construction is shared by every step and by the logging helpers. The user ID is attached to each
 * log entry they write. A failure in any step ends the run with an exception, and the task returns
 * no value.
 */
package com.pridalio.android.iap.onestore;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.util.TextUtil;

import java.util.Map;

class LaunchPurchaseFlowTask implements IapTask {
    private static final String TAG = "LaunchPurchaseFlowTask";

    @NonNull
    private final Activity activity;

    @NonNull
    private final OneStoreBillingClient config;

    @NonNull
    private final String productId;

    @Nullable
    private final String userId;

    @Nullable
    private final String developerPayload;

    @Nullable
    private final Map<String, String> extras;

    LaunchPurchaseFlowTask(@NonNull Activity activity,
                           @NonNull OneStoreBillingClient config,
                           @NonNull String productId,
                           @Nullable String userId,
                           @Nullable String developerPayload,
                           @Nullable Map<String, String> extras) {
        this.activity = activity;
        this.config = config;
        this.productId = productId;
        this.userId = userId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @WorkerThread
    @NonNull
    private IapProductDetails fetchProductDetails(@NonNull String productId,
                                                  @Nullable String userId) throws IapException {
        // The product lookup runs before the user ID is checked, so a missing user ID is only
        // reported after this fetch has been made.
        return new PreparePurchaseTask(config, productId, userId).prepare();
    }

    @WorkerThread
    @NonNull
    private IapReservation reserve(@NonNull IapProductDetails productDetails,
                                   @NonNull String userId,
                                   @Nullable String developerPayload,
                                   @Nullable Map<String, String> extras) throws IapException {
        return new ReservePurchaseTask(config, productDetails, userId, developerPayload, extras)
                .reservePurchase();
    }

    private void launchPurchaseFlow(@NonNull Activity activity,
                                    @NonNull IapProductDetails productDetails,
                                    @NonNull String paymentSeq,
                                    @NonNull String userId) throws IapException {
        try {
            // Only this step logs its own failure with the product attached. The exception is then
            // rethrown unchanged, so the caller still receives it.
            config.launchPurchaseFlow(activity, productDetails, paymentSeq, userId);
        } catch (IapException e) {
            logFailure(e, productDetails);

            throw e;
        }
    }

    private void logFailure(@NonNull IapException e, @Nullable IapProduct product) {
        OneStoreLogger.logProductError(config,
                "LAUNCH_PURCHASE",
                e.getMessage(), userId, e.getResult(), product);
    }

    private void logStep(@NonNull String message) {
        OneStoreLogger.logDebug(config,
                "LAUNCH_PURCHASE", message, userId);
    }

    @WorkerThread
    @NonNull
    @Override
    public Object execute() throws IapException {
        // run returns Void and ends with return null, so execute yields null on success.
        return run();
    }

    @WorkerThread
    @NonNull
    public Void run() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task.\n" +
                "productId: " + productId + "\n" +
                "userId: " + userId + "\n" +
                "developerPayload: " + developerPayload);
        logStep("Launch purchase flow(" + productId + ").");

        IapProductDetails productDetails = fetchProductDetails(productId, userId);

        // Reserving needs a non-empty user ID. A null or empty one fails with
        // IllegalArgumentException, which is unchecked and is not turned into an IapException.
        if (TextUtil.isEmpty(userId)) {
            throw new IllegalArgumentException("User ID cannot be null or empty.");
        } else {
            IapReservation reservation = reserve(productDetails, userId, developerPayload, extras);

            // The payment sequence comes from the reservation just made and is passed to the
            // billing client together with the fetched details and the user ID.
            launchPurchaseFlow(activity, productDetails, reservation.getPaymentSeq(), userId);
            IapLog.i(TAG, "Purchase flow launching was successful.");
        }

        return null;
    }
}
