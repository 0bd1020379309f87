package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.google.converter.BillingExceptionConverter;
import com.pridalio.android.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A task to update the purchases from the Google Play Billing Library the purchases updating session.
 */
class UpdatePurchasesTask implements IapTask {
    /**
     * Turns one purchases-updated callback into one result per purchase. A failed session yields a
     * single failure result.
     */
    private static final String TAG = "UpdatePurchasesTask";

    @NonNull
    private final GoogleBillingClient store;
    @Nullable
    private final String userId;
    /**
     * Zero means the session succeeded. Any other value is converted to a failure result before
     * purchases are looked at.
     */
    private final int responseCode;
    @Nullable
    private final List<BillingPurchase> purchases;

    /**
     * Creates an UpdatePurchasesTask instance.
     *
     * @param store The GoogleBillingClient instance of the store
     * @param userId The user account identification string
     * @param billingResponse The response code of the purchases updating session
     * @param purchases The purchases list from the Google Play Billing Library
     */
    UpdatePurchasesTask(@NonNull GoogleBillingClient store, @Nullable String userId,
                        int billingResponse, @Nullable List<BillingPurchase> purchases) {
        this.store = store;
        this.userId = userId;
        this.responseCode = billingResponse;
        this.purchases = purchases;
    }

    /**
     * Queries the in-app product for more information.
     *
     * @param productId A product ID
     * @return An in-app product containing more information about the given product
     * @throws IapException when the query has failed
     */
    @NonNull
    private IapProduct queryProduct(@NonNull String productId) throws IapException {
        try {
            // Failures are logged and reported to the event log here, then rethrown so the caller
            // records them against the purchase.
            return store.getProduct(productId, false);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            reportError(e);
            throw e;
        }
    }

    /**
     * Processes the Iap purchase.
     *
     * @param billingPurchase The original purchase got from the Play Store
     * @return The iap purchase was processed
     * @throws IapException if failed to process and verify the purchase
     * @see #createPurchase(com.pridalio.android.iap.google.billing.api.BillingPurchase, com.pridalio.android.iap.google.PricePayload)
     * @see #verifyPurchase(com.pridalio.android.iap.google.billing.api.BillingPurchase, com.pridalio.android.iap.google.ReservedPurchasePayload)
     */
    @NonNull
    private IapPurchase processPurchase(@NonNull BillingPurchase billingPurchase)
            throws IapException {
        // A non-null payload means the purchase carries a reserved payload and goes through
        // package verification. Null falls back to building a price payload.
        final ReservedPurchasePayload payload = PurchaseOwnerResolver.findReservedPayload(billingPurchase);
        final IapPurchase iapPurchase;

        if (payload != null) {
            iapPurchase = verifyPurchase(billingPurchase, payload);
        } else {
            // No developer payload: build a price payload from the product information.
            IapLog.i(TAG, "DeveloperPayload of purchase is null.");
            // A price payload needs the user id, so an empty or null id fails the purchase with
            // code 9 before any product query.
            if (TextUtil.isEmpty(userId)) {
                IapLog.i(TAG, "User id is null or empty.");
                final IapResult result = new IapResult(9);
                reportResult(result);
                throw new IapException(result);
            }

            // The product is queried first because its product type selects the SKU type for the
            // details query below.
            final IapProduct iapProduct = queryProduct(billingPurchase.getProductId());
            final BillingProductDetails productDetails = queryProductDetails(iapProduct.getProductType(),
                    billingPurchase.getProductId());
            // The price payload combines product info, store details and user id. Any query
            // failure above has already been reported and thrown, so this line only runs when both
            // succeeded.
            final PricePayload pricePayload = PurchaseOwnerResolver.createPricePayload(iapProduct, productDetails, userId);
            iapPurchase = createPurchase(billingPurchase, pricePayload);
        }

        return iapPurchase;
    }

    /**
     * Creates a purchase object with the Price payload generated from the {@link IapProduct} and {@link BillingProductDetails}.
     *
     * @param billingPurchase The Google play billing purchase object to verify
     * @param pricePayload The Price payload to use for creating a Iap purchase object
     * @return A newly created Iap purchase object with the Price payload
     * @throws IapException if failed to process and create the purchase
     * @see com.pridalio.android.iap.google.LegacyPurchaseProcessor
     */
    @NonNull
    private IapPurchase createPurchase(@NonNull BillingPurchase billingPurchase,
                    @NonNull PricePayload pricePayload) throws IapException {
        // Failures here are only logged and rethrown, not reported to the event log by this class.
        try {
            final LegacyPurchaseProcessor purchaseProcessor
                    = new LegacyPurchaseProcessor(store, billingPurchase, pricePayload);
            return purchaseProcessor.process();
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    /**
     * Verifies a purchase with the Reserved payload.
     *
     * @param billingPurchase The Google play billing purchase object to verify
     * @param payload The Reserved payload was extracted from the billing purchase
     * @return A Iap purchase object that contains more information
     * @throws IapException if fail to verify the purchase
     * @see com.pridalio.android.iap.google.PackageVerifyPurchaseTask
     */
    @NonNull
    private IapPurchase verifyPurchase(@NonNull BillingPurchase billingPurchase,
                        @NonNull ReservedPurchasePayload payload) throws IapException {
        try {
            final PackageVerifyPurchaseTask verifyPurchaseTask
                    = new PackageVerifyPurchaseTask(store, billingPurchase, payload);
            return verifyPurchaseTask.runVerification();
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    /**
     * Converts the response code of a purchases updating session to an Iap result object.
     *
     * @param responseCode The response code of the purchases updating session
     * @return A {@link IapResult} instance
     * @see com.pridalio.android.iap.google.result.BillingExceptionConverter
     */
    @NonNull
    private IapResult resultFromCode(int responseCode) {
        // Success is never reported. Only non-zero codes reach the event log.
        IapResult result = IapResult.newSuccess();

        if (responseCode != 0) {
            result = BillingExceptionConverter.toIapResult(responseCode);
            reportResult(result);
        }

        return result;
    }

    /**
     * Queries the product details of the updated in-app product.
     *
     * @param type The product type
     * @param productId The product id to query
     * @return The product details
     * @throws IapException when the query has failed
     * @see com.pridalio.android.iap.google.GoogleBillingClient#queryProductDetails(String, String)
     */
    @NonNull
    private BillingProductDetails queryProductDetails(@NonNull String type,
                                                      @NonNull String productId)
            throws IapException {
        try {
            final String skuType = GoogleBillingClient.toIabType(type);
            return store.queryProductDetails(skuType, productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details." + e);
            reportError(e);
            throw e;
        }
    }

    /**
     * Reports the error to the purchase event log.
     *
     * @param e the error to report
     */
    private void reportError(@NonNull IapException e) {
        reportError(e, null);
    }

    /**
     * Reports the error to the purchase event log.
     *
     * @param e the error to report
     * @param purchase the IAP purchase information
     */
    private void reportError(@NonNull IapException e, @Nullable BillingPurchase purchase) {
        // Every report from this task uses the "UPDATE_PURCHASES" event type and the task's user
        // id, which may be null.
        PaymentLogger.log(store, "UPDATE_PURCHASES", e.getMessage(), userId, e.getResult(), purchase);
    }

    private void reportResult(@NonNull IapResult result) {
        // Wraps the result in an exception so results and errors share one logging path with no
        // purchase attached.
        reportError(new IapException(result), null);
    }

    private void reportStatus(@NonNull String message) {
        PaymentLogger.log(store, "UPDATE_PURCHASES", message, userId);
    }

    /**
     * Executes this purchases updating task.
     *
     * @return A {@link List} of {@link IapPurchaseResult} containing the result of
     *         processing each purchase, or the response code of the updating session.
     * @see #updatePurchases()
     */
    @NonNull
    @WorkerThread
    @Override
    public Object execute() throws IapException {
        // Returns the same List as updatePurchases, typed as Object to satisfy IapTask.
        return updatePurchases();
    }

    /**
     * Updates the list of purchases from the Google Play Billing Library purchase update session.
     *
     * @return A {@link List} of {@link IapPurchaseResult} containing the result of
     *         processing each purchase, or the response code of the updating session.
     */
    @NonNull
    @WorkerThread
    public List<IapPurchaseResult> updatePurchases() {
        IapLog.d(TAG, "Execute the purchases updating task.\n" +
                "userId: " + userId + "\n" +
                "billingResponse: " + responseCode + "\n" +
                "purchases: " + purchases);
        // A null purchase list is reported as 0 purchases.
        reportStatus("Update purchase(responseCode: " + responseCode + ", " +
                (purchases != null ? purchases.size() : 0) + " purchases).");

        List<IapPurchaseResult> results = new ArrayList<>();

        // When the session code is non-zero, the list holds exactly one entry with that failure
        // and no purchase is processed.
        final IapResult result = resultFromCode(responseCode);
        if (result.isFailure()) {
            results.add(new IapPurchaseResult(result));
            return results;
        }

        // A successful session with a null purchase list returns an empty list.
        if (purchases != null) {
            for (BillingPurchase billingPurchase : purchases) {
                IapLog.d(TAG, "Updated purchase: " + billingPurchase);
                IapPurchaseResult purchaseResult;
                // Each purchase is handled on its own. A failure becomes that purchase's result
                // and the loop continues, so the output has one entry per input purchase, in input
                // order.
                try {
                    final IapPurchase iapPurchase = processPurchase(billingPurchase);
                    purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
                } catch (IapException e) {
                    IapLog.e(TAG, "Failed to purchase: " + e);
                    purchaseResult = new IapPurchaseResult(e);
                }

                results.add(purchaseResult);
            }
        }

        IapLog.d(TAG, "Purchases updating task finished: " + results);

        return results;
    }
}
