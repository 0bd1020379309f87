package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.client.api.ProductDetails;
import com.pridalio.android.iap.onestore.client.api.PurchaseData;
import com.pridalio.android.iap.onestore.util.ResultConverter;
import com.pridalio.android.util.TextUtil;

/**
 * Task to update purchase.
 */
class UpdatePurchaseTask implements IapTask {
    private static final String TAG = "UpdatePurchaseTask";

    @NonNull
    private final OneStoreBillingClient store;
    /**
     * May be null or empty. updatePurchase rejects both before any processing.
     */
    @Nullable
    private final String userId;
    /**
     * Raw response code from the store. Any code the store marks as failure aborts the update.
     */
    private final int responseCode;
    @Nullable
    private final PurchaseData purchase;

    /**
     * Constructor.
     *
     * @param store        IAP store instance
     * @param userId       Unique user id
     * @param responseCode Response code
     * @param purchase     Purchase data
     */
    UpdatePurchaseTask(@NonNull OneStoreBillingClient store,
                       @Nullable String userId,
                       int responseCode,
                       @Nullable PurchaseData purchase) {
        this.store = store;
        this.userId = userId;
        this.responseCode = responseCode;
        this.purchase = purchase;
    }

    @NonNull
    @Override
    @WorkerThread
    public Object execute() throws IapException {
        return updatePurchase();
    }

    /**
     * Processes and updates the purchase.
     *
     * @return Updated purchase.
     * @throws IapException Thrown when the update fails for some reasons.
     */
    @SuppressWarnings({"WeakerAccess"})
    @NonNull
    @WorkerThread
    public IapPurchase updatePurchase()
            throws IapException {
        IapLog.d(TAG, "Execute the purchases updating task.\n" +
                      "userId: " + userId + "\n" +
                      "responseCode: " + responseCode + "\n" +
                      "purchase: " + purchase);

        // Progress is reported before validation, so even rejected updates appear in the remote
        // log.
        reportProgress("Update purchase (responseCode: " + responseCode + ").");
        // The response code is checked first. A failed store result is reported as itself even
        // when purchase is also null.
        checkResponseCode(responseCode);
        if (purchase == null) {
            // Code 5 with a message distinguishes the null-purchase case from the empty-user case
            // below.
            IapException error = new IapException(5,
                                                  "Purchase cannot be null.");
            reportError(error);
            throw error;
        }
        if (TextUtil.isEmpty(userId)) {
            IapLog.i(TAG, "User id is null or empty.");
            IapException error = new IapException(5,
                                                  "User id is null or empty.");
            reportError(error);
            throw error;
        }

        // Here purchase is non-null and userId is non-empty.
        IapPurchase result = processPurchase(purchase, userId);
        IapLog.d(TAG, "Purchases updating task finished: " + result);
        return result;
    }

    /**
     * Processes purchase information and verifies it with the OneStore.
     *
     * @param data Purchase data.
     * @param appUserId    Unique user ID.
     * @return Purchase information.
     * @throws IapException Thrown when the purchase processing fails for some reasons.
     */
    @NonNull
    private IapPurchase processPurchase(@NonNull PurchaseData data,
                                        @NonNull String appUserId)
            throws IapException {

        IapPurchase iapPurchase;
        ReservedPurchasePayload reservedPayload = PurchasePayloadFactory.reservedFromResponse(data);

        // Check whether the developer payload has the reserved payload.
        // If it has, then process the reserved purchase.
        // Otherwise, process the non-reserved purchase.
        if (reservedPayload != null) {
            iapPurchase = executeReservedPurchase(data, appUserId, reservedPayload);
        } else {
            IapLog.i(TAG, "DeveloperPayload of purchase is null.");
            if (TextUtil.isEmpty(userId)) {
                IapLog.i(TAG, "User id is null or empty.");
                // Code 9, reported and thrown without a message.
                IapResult error = new IapResult(9);
                reportResult(error);
                throw new IapException(error);
            }
            // Product and details are looked up by ID so the payload reflects current product
            // data.
            IapProduct product = queryProduct(data.getProductId());
            ProductDetails details = queryProductDetails(product.getProductType(), data.getProductId());
            NonReservedPurchasePayload paymentPayload = PurchasePayloadFactory.fromProduct(product, details, userId);
            iapPurchase = executePurchase(data, appUserId, paymentPayload);
        }
        return iapPurchase;
    }

    /**
     * Recovers and updates the non-reserved purchase.
     *
     * @param data  Purchase data.
     * @param appUserId     Unique user id.
     * @param payload       Purchase payload.
     * @return Recovered non-reserved purchase.
     * @throws IapException Thrown when the purchase recovery fails for some reasons.
     */
    @NonNull
    private IapPurchase executePurchase(@NonNull PurchaseData data,
                                        @NonNull String appUserId,
                                        @NonNull NonReservedPurchasePayload payload)
            throws IapException {
        try {
            return new PurchaseFlow(store, data, appUserId, payload).runVerification();
        } catch (IapException e) {
            // Logged locally only. PurchaseFlow's code 6 and other failures reach the caller
            // without a remote report from this task.
            IapLog.e(TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    /**
     * Recovers and updates the reserved purchase.
     *
     * @param data  Purchase data.
     * @param appUserId     Unique user id.
     * @param payload       Purchase payload.
     * @return Recovered reserved purchase.
     * @throws IapException Thrown when the purchase recovery fails for some reasons.
     */
    @NonNull
    private IapPurchase executeReservedPurchase(@NonNull PurchaseData data,
                                                @NonNull String appUserId,
                                                @NonNull ReservedPurchasePayload payload)
            throws IapException {
        try {
            return new OwnerVerifyTask(store, data, appUserId, payload).runVerification();
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    /**
     * Calls {@link OneStoreBillingClient#getOneStoreProduct(String, String)} to
     * query product details.
     *
     * @param productType Product type.
     * @param productId   Product id
     * @return Product details.
     * @throws IapException Thrown when the product details query fails for some reasons.
     */
    @NonNull
    private ProductDetails queryProductDetails(@NonNull String productType,
                                               @NonNull String productId)
            throws IapException {
        try {
            return store.getOneStoreProduct(OneStoreBillingClient.toStoreProductType(productType), productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details." + e);
            reportError(e);
            throw e;
        }
    }

    /**
     * Gets product for this purchase.
     *
     * @param productId Product id
     * @return Product for this purchase.
     * @throws IapException Thrown when the product query fails for some reasons.
     */
    @NonNull
    private IapProduct queryProduct(@NonNull String productId)
            throws IapException {
        try {
            return store.getProduct(productId, false);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            reportError(e);
            throw e;
        }
    }

    /**
     * Checks purchase update response code.
     *
     * @param responseCode Response code as an int type value from the OneStore.
     * @throws IapException Thrown when response code is error.
     */
    private void checkResponseCode(int responseCode)
            throws IapException {
        // Only failure codes throw. Any non-failure code lets the update proceed.
        OneStoreResult result = OneStoreResult.fromCode(responseCode);
        if (result.isFailure()) {
            // The store result is converted to an IapResult so callers see the library's own
            // result type.
            IapResult iapResult = ResultConverter.fromResult(result);
            reportResult(iapResult);
            throw new IapException(iapResult);
        }
    }

    private void reportError(@NonNull IapException e) {
        // Attaches this task's purchase to the report, which may be null when purchase was null.
        reportError(e, purchase);
    }

    private void reportError(@NonNull IapException e,
                             @Nullable PurchaseData data) {
        OneStoreLogger.logPurchaseError(store, "UPDATE_PURCHASES",
                                        e.getMessage(),
                                        userId,
                                        e.getResult(),
                                        data);
    }

    /**
     * Wraps the result in an exception only so it can share the error-reporting path.
     */
    private void reportResult(@NonNull IapResult result) {
        reportError(new IapException(result));
    }

    private void reportProgress(@NonNull String message) {
        OneStoreLogger.logDebug(store, "UPDATE_PURCHASES", message, userId);
    }
}
