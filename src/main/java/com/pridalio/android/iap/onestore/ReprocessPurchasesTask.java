package com.pridalio.android.iap.onestore;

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
import com.pridalio.android.iap.onestore.client.api.ProductDetails;
import com.pridalio.android.iap.onestore.client.api.PurchaseData;
import com.pridalio.android.iap.onestore.purchase.PurchaseToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Task to reprocess purchases.
 */
class ReprocessPurchasesTask implements IapTask {
    private static final String TAG = "ReprocessPurchasesTask";

    @NonNull
    private final OneStoreBillingClient store;
    @NonNull
    private final List<String> productTypes;
    @NonNull
    private final String userId;

    /**
     * Constructor.
     *
     * @param store       The OneStore client.
     * @param productType Product type.
     * @param userId      The user ID.
     */
    ReprocessPurchasesTask(@NonNull OneStoreBillingClient store,
                           @NonNull String productType,
                           @NonNull String userId) {
        // A single type is wrapped in an immutable one-element list.
        this(store, Collections.singletonList(productType), userId);
    }

    /**
     * The list is stored as given, not copied.
     */
    private ReprocessPurchasesTask(@NonNull OneStoreBillingClient store,
                                   @NonNull List<String> productTypes,
                                   @NonNull String userId) {
        this.store = store;
        this.productTypes = productTypes;
        this.userId = userId;
    }

    /**
     * Constructor.
     *
     * @param store        The OneStore client.
     * @param productTypes Array of product type.
     * @param userId       The user ID.
     */
    ReprocessPurchasesTask(@NonNull OneStoreBillingClient store,
                           @NonNull String[] productTypes,
                           @NonNull String userId) {
        // Arrays.asList is backed by the caller's array. Writing to that array after construction
        // changes which types are queried.
        this(store, Arrays.asList(productTypes), userId);
    }

    @NonNull
    @Override
    @WorkerThread
    public Object execute() throws IapException {
        return reprocessPurchases();
    }

    /**
     * Runs the reprocessing of all the purchases.
     *
     * @return The list of all the reprocessing results.
     * @throws IapException Thrown when the purchase reprocessing fails for some reasons.
     */
    @SuppressWarnings({"WeakerAccess"})
    @NonNull
    @WorkerThread
    public List<IapPurchaseResult> reprocessPurchases()
            throws IapException {
        // Per-purchase failures become failed results. A failed purchase query for any type,
        // however, throws out of the whole method, dropping results gathered so far and skipping
        // legacy reprocessing.
        IapLog.d(TAG, "Execute the purchases reprocessing task.\n" +
                      "userId: " + userId + "\n" +
                      "productTypes: " + productTypes);

        List<IapPurchaseResult> results = new ArrayList<>();
        for (String productType : productTypes) {
            IapLog.d(TAG, "Start to reprocess purchases(" + productType + ")");

            // Load all the purchases with this product type.
            List<PurchaseData> purchases = queryPurchases(productType);
            // Progress goes to the remote log only for types that have purchases.
            if (!purchases.isEmpty()) {
                reportProgress("Reprocess purchases (productType: " + productType + ", " +
                               purchases.size() + " purchases).");
            }
            for (PurchaseData data : purchases) {
                IapLog.d(TAG, "Purchase: " + data);

                // Reprocess the purchase.
                IapPurchaseResult result;
                // Catching here keeps one bad purchase from stopping the rest of this type and
                // later types.
                try {
                    IapPurchase purchase = reprocessPurchase(data);
                    result = new IapPurchaseResult(IapResult.newSuccess(), purchase);
                } catch (IapException e) {
                    result = new IapPurchaseResult(e);
                }
                results.add(result);
            }
        }

        // Legacy purchases run once, after all types, and their results are appended last. This
        // line is reached only if every purchase query succeeded.
        results.addAll(new ReprocessLegacyPurchasesTask(store, userId).reprocessLegacyPurchases());
        IapLog.d(TAG, "Purchases reprocessing task finished: " + results);

        return results;
    }

    /**
     * Reprocesses the purchase from the OneStore.
     *
     * @param data Purchase data.
     * @return Reprocessed purchase.
     * @throws IapException Thrown when the reprocessing fails for some reasons.
     */
    @NonNull
    private IapPurchase reprocessPurchase(@NonNull PurchaseData data)
            throws IapException {

        IapProduct product;
        ProductDetails productDetails;
        NonReservedPurchasePayload payload;
        // The checks run in order: reserved payload, then non-reserved payload, then legacy token,
        // then none. A reserved payload wins even if the others could also parse.
        ReservedPurchasePayload reservedPayload = PurchasePayloadFactory.reservedFromResponse(data);

        // Check whether the developer payload has the reserved payload.
        // If it has, then process the reserved purchase.
        // Otherwise, process the non-reserved payload if it exists, or else check the legacy payload
        // and the user ID of this purchase.
        if (reservedPayload != null) {
            // Reserved purchases go through owner verification, not PurchaseFlow, and return
            // directly.
            return processPayloadPurchase(data, userId, reservedPayload);
        } else {
            NonReservedPurchasePayload paymentPayload = PurchasePayloadFactory.nonReservedFromResponse(data);
            if (paymentPayload != null) {
                // A non-reserved payload is used as-is, with no product queries.
                return processPurchase(data, userId, paymentPayload);
            } else {
                PurchaseToken legacyPayload = PurchasePayloadFactory.purchaseFromResponse(data);
                if (legacyPayload != null) {
                    // A token signed for another user fails with code 6 and is reported with the
                    // purchase data. The caller turns it into a failed result.
                    if (!legacyPayload.verifySignature(userId)) {
                        IapException error = new IapException(6,
                                                              "Purchase made with another user ID.");
                        reportError(error, data);
                        throw error;
                    }
                    // The payload is rebuilt from current product data and this task's userId.
                    product = queryProduct(data);
                    productDetails = queryProductDetails(product.getProductType(), data);
                    payload = PurchasePayloadFactory.fromProduct(product, productDetails, userId);
                } else {
                    // These are the same steps as the token branch, minus the user check.
                    product = queryProduct(data);
                    productDetails = queryProductDetails(product.getProductType(), data);
                    payload = PurchasePayloadFactory.fromProduct(product, productDetails, userId);
                }
            }
        }

        // Only the legacy and no-payload paths reach here. Both assign payload before this line.
        return processPurchase(data, userId, payload);
    }

    /**
     * Finishes the unfinished non-reserved purchase.
     *
     * @param purchaseData Purchase data.
     * @param appUserId    Unique user id
     * @param payload      Purchase payload.
     * @return Adjusted non-reserved purchase.
     * @throws IapException Throws when the purchase fails for some reasons.
     */
    @NonNull
    private IapPurchase processPurchase(@NonNull PurchaseData purchaseData,
                                        @NonNull String appUserId,
                                        @NonNull NonReservedPurchasePayload payload)
            throws IapException {
        return new PurchaseFlow(store, purchaseData, appUserId, payload).runVerification();
    }

    /**
     * Finishes the unfinished reserved purchase through owner verification.
     *
     * @param purchaseData Purchase data.
     * @param appUserId    Unique app user id.
     * @param payload      Purchase payload.
     * @return Adjusted reserved purchase.
     * @throws IapException Throws when the purchase fails for some reasons.
     */
    @NonNull
    private IapPurchase processPayloadPurchase(@NonNull PurchaseData purchaseData,
                                               @NonNull String appUserId,
                                               @NonNull ReservedPurchasePayload payload)
            throws IapException {
        // Reserved payloads carry a hash of seq and user ID, and OwnerVerifyTask runs the
        // verification with appUserId.
        return new OwnerVerifyTask(store, purchaseData, appUserId, payload).runVerification();
    }

    /**
     * Calls {@link OneStoreBillingClient#getOneStoreProduct(String, String)} to
     * query product details.
     *
     * @param productType Product type.
     * @param purchaseData Purchase data.
     * @return Product details.
     * @throws IapException Thrown when the product details query fails for some reasons.
     */
    @NonNull
    private ProductDetails queryProductDetails(@NonNull String productType,
                                               @NonNull PurchaseData purchaseData)
            throws IapException {
        try {
            // The product type from IapProduct must be converted to the store's type before the
            // details query.
            return store.getOneStoreProduct(OneStoreBillingClient.toStoreProductType(productType),
                                            purchaseData.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details." + e);
            reportError(e, purchaseData);
            throw e;
        }
    }

    /**
     * Queries purchases with the specific product type from OneStore.
     *
     * @param productType Product type.
     * @return Purchases which has the specific product type.
     * @throws IapException Thrown when the purchase query fails for some reasons.
     */
    @NonNull
    private List<PurchaseData> queryPurchases(@NonNull String productType)
            throws IapException {
        try {
            // A failure here aborts the whole reprocessing run. See reprocessPurchases.
            return store.queryPurchases(productType);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);
            // No purchase data exists yet, so the error is reported without it.
            reportError(e);
            throw e;
        }
    }

    private void reportError(@NonNull IapException e) {
        reportError(e, null);
    }

    private void reportError(@NonNull IapException e,
                             @Nullable PurchaseData data) {
        OneStoreLogger.logPurchaseError(store, "REPROCESS_PURCHASES",
                                        e.getMessage(),
                                        userId,
                                        e.getResult(),
                                        data);
    }

    /**
     * Gets product for this purchase.
     *
     * @param purchaseData Purchase data.
     * @return Product for this purchase.
     * @throws IapException Thrown when the product query fails for some reasons.
     */
    @NonNull
    private IapProduct queryProduct(@NonNull PurchaseData purchaseData)
            throws IapException {
        try {
            return store.getProduct(purchaseData.getProductId(), false);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            reportError(e, purchaseData);
            throw e;
        }
    }

    private void reportProgress(@NonNull String message) {
        OneStoreLogger.logDebug(store, "REPROCESS_PURCHASES", message, userId);
    }
}
