/*
 * Launches a purchase in three blocking steps on a worker thread. PreparePurchaseTask checks the
 * user, the product and any existing ownership, and returns product details. ReservePurchaseTask
 * then reserves a payment for those details. Finally the billing client opens the Google purchase
 * flow, using the reservation's payment sequence as the payment id. Progress is logged to
 * PaymentLogger under LAUNCH_PURCHASE, and any IapException stops the chain and reaches the
 * caller.
 */
package com.pridalio.android.iap.google;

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

/**
 * Class that uses a {@code BillingClient} instance to launch the Google in-app billing purchase
 * flow for a {@code IapProductDetails} product.
 */
class LaunchPurchaseFlowTask implements IapTask<Void> {

    /** Tag string for logging. */
    private static final String TAG = "LaunchPurchaseFlowTask";
    /** BillingClient. */
    @NonNull
    private final GoogleBillingClient billingClient;
    /** Product id to purchase. */
    @NonNull
    private final String productId;
    /** User Id. */
    @Nullable
    private final String userId;
    /** Developer payload. */
    @Nullable
    private final String developerPayload;
    /** Extra informations. */
    @Nullable
    private final Map<String, String> extras;
    /** Activity. */
    @NonNull
    private final Activity activity;

    /**
     * Constructor.
     *
     * @param activity The activity.
     * @param billingClient The GoogleBillingClient.
     * @param productId The product id.
     * @param userId The user id.
     * @param developerPayload The developer payload.
     * @param extras The extra informations.
     */
    LaunchPurchaseFlowTask(@NonNull final Activity activity,
                           @NonNull final GoogleBillingClient billingClient,
                           @NonNull final String productId,
                           @Nullable final String userId,
                           @Nullable final String developerPayload,
                           @Nullable final Map<String, String> extras) {
        // All inputs are fixed at construction, so one instance describes exactly one launch
        // attempt.
        this.activity = activity;
        this.billingClient = billingClient;
        this.productId = productId;
        this.userId = userId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * Throws when preparation rejects the purchase. PreparePurchaseTask logs its own failures
     * under PREPARE_PURCHASE, so no extra logging is done here.
     */
    @NonNull
    private IapProductDetails preparePurchase(@NonNull final String productId,
                                              @Nullable final String userId) throws IapException {
        return new PreparePurchaseTask(billingClient, productId, userId).prepare();
    }

    /**
     * Runs only after preparation has succeeded and the user id has been checked as non-empty. Its
     * failures are not logged under LAUNCH_PURCHASE by this task.
     */
    @NonNull
    private IapReservation reservePurchase(@NonNull final IapProductDetails productDetails,
                                           @NonNull final String userId,
                                           @Nullable final String developerPayload,
                                           @Nullable final Map<String, String> extras) throws IapException {
        return new ReservePurchaseTask(
                billingClient, productDetails, userId, developerPayload, extras
        ).reservePurchase();
    }

    /**
     * Only this step logs a LAUNCH_PURCHASE failure together with the product before rethrowing,
     * so the caller still sees the original exception.
     */
    private void startPurchaseFlow(@NonNull final Activity activity,
                                   @NonNull final IapProduct product,
                                   @NonNull final String paymentId,
                                   @NonNull final String userId) throws IapException {
        try {
            billingClient.launchPurchaseFlow(activity, product, paymentId, userId);
        } catch (IapException e) {
            reportFailure(e, product);
            throw e;
        }
    }

    private void reportFailure(@NonNull final IapException e,
                               @Nullable final IapProduct product) {
        PaymentLogger.log(
                billingClient, "LAUNCH_PURCHASE", e.getMessage(), userId, e.getResult(), product);
    }

    /**
     * Progress entries carry only the message and the user id, with no result or product.
     */
    private void reportProgress(@NonNull final String message) {
        PaymentLogger.log(billingClient, "LAUNCH_PURCHASE", message, userId);
    }

    /*
     ****************************************************************************************
     * IapTask impl
     ****************************************************************************************
     */

    @NonNull
    @Override
    @WorkerThread
    public Void execute() throws IapException {
        return launch();
    }


    /** Check the product, reserve the purchase, and launches the google purchase flow. */
    @NonNull
    @WorkerThread
    public Void launch() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task."
                + "\nproductId: " + productId
                + "\nuserId: " + userId
                + "\ndeveloperPayload: " + developerPayload);

        // Logged before any check, so an attempt is recorded even when preparation then fails.
        reportProgress("Launch purchase flow(" + productId + ").");

        final IapProductDetails productDetails = preparePurchase(productId, userId);

        // Establishes the non-empty user id that reservePurchase and startPurchaseFlow require. It
        // throws IllegalArgumentException, not IapException.
        if (TextUtil.isEmpty(userId)) {
            throw new IllegalArgumentException("User ID cannot be null or empty.");
        }
        final IapReservation reservation = reservePurchase(productDetails, userId, developerPayload, extras);
        // The reservation's payment sequence becomes the payment id given to the billing client,
        // which ties the Google purchase to this reservation.
        startPurchaseFlow(activity, productDetails, reservation.getPaymentSeq(), userId);

        IapLog.i(TAG, "Purchase flow launching was successful.");
        // Success means only that the flow was started; the purchase outcome is not returned here.
        return null;
    }
}
