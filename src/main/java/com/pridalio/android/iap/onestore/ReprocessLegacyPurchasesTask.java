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
import com.pridalio.android.iap.onestore.purchase.LegacyPurchaseDatabase;
import com.pridalio.android.iap.onestore.purchase.PurchaseToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Task to reprocess legacy purchases.
 */
public class ReprocessLegacyPurchasesTask implements IapTask {
    /**
     * Tag for local IapLog output only; remote reports use the "REPROCESS_LEGACY_PURCHASES"
     * category instead.
     */
    private static final String TAG = "ReprocessLegacyPurchasesTask";

    @NonNull
    private final OneStoreBillingClient store;
    @NonNull
    private final String userId;

    @NonNull
    private final LegacyPurchaseDatabase legacyDb;

    /**
     * Constructor.
     *
     * @param store  The OneStore client.
     * @param userId The user ID.
     */
    ReprocessLegacyPurchasesTask(@NonNull OneStoreBillingClient store,
                                 @NonNull String userId) {
        this.store = store;
        this.userId = userId;

        // The database is opened once per task with the store's application context, so it does
        // not hold on to an activity.
        legacyDb = new LegacyPurchaseDatabase(store.getApplicationContext());
    }

    @NonNull
    @Override
    @WorkerThread
    public Object execute() throws IapException {
        // The returned Object is always a List<IapPurchaseResult>. Per-purchase failures come back
        // inside the list rather than being thrown.
        return reprocessLegacyPurchases();
    }

    /**
     * Runs the reprocessing of all the legacy purchases for this user.
     *
     * @return The list of all the reprocessing results.
     */
    @SuppressWarnings({"WeakerAccess"})
    @NonNull
    @WorkerThread
    public List<IapPurchaseResult> reprocessLegacyPurchases() {
        // One failing purchase never stops the loop. An empty or missing database yields an empty
        // list, and no progress report is sent.
        IapLog.d(TAG, "Execute the legacy purchases reprocessing task.\n" +
                      "userId: " + userId);

        // Load all the legacy purchases.
        List<LegacyPurchaseDatabase.StoredPurchase> legacyPurchases = getLegacyPurchases();
        IapLog.d(TAG, legacyPurchases.size() + " legacy purchases exist.");
        // Progress goes to the remote log only when there is work, so empty runs stay quiet.
        if (!legacyPurchases.isEmpty()) {
            reportProgress("Reprocess legacy purchases(" + legacyPurchases.size() + " purchases).");
        }

        List<IapPurchaseResult> results = new ArrayList<>();
        for (LegacyPurchaseDatabase.StoredPurchase saved : legacyPurchases) {
            PurchaseData data = saved.getPurchase();
            IapLog.d(TAG, "Legacy purchase: " + data);

            // Reprocess the legacy purchase.
            IapPurchaseResult result;
            // Every IapException from one purchase becomes a failed result here, so the remaining
            // stored purchases are still processed.
            try {
                IapPurchase purchase = reprocessPurchase(data);
                result = new IapPurchaseResult(IapResult.newSuccess(), purchase);
            } catch (IapException e) {
                result = new IapPurchaseResult(e);
            }

            // If the result is succeeded, remove the legacy purchase which is processed
            // from the database.
            if (result.isSuccess()) {
                // Deletion happens only after success. A failed purchase stays in the database and
                // is tried again on the next run.
                String seq = saved.getSeq();
                IapLog.d(TAG, "Delete the legacy purchase(" + seq + ") in the database.");
                reportProgress("Delete the legacy purchase(" + seq + ") in the database.");
                deleteLegacyPurchase(seq);
            }
            // Successes and failures are both collected, in the order the database returned them.
            results.add(result);
        }
        IapLog.d(TAG, "Legacy purchases reprocessing task finished: " + results);

        return results;
    }

    /**
     * Reprocesses the legacy purchase from the OneStore.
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
        // A null result means the developer payload holds no legacy token. The purchase is then
        // processed without the user check.
        PurchaseToken legacyPayload = PurchasePayloadFactory.purchaseFromResponse(data);

        // Check whether the developer payload has the legacy payload.
        // If it has, then check whether the user ID of this purchase is matched with the parameter.
        // Otherwise, process the purchase directly.
        if (legacyPayload != null) {
            // A token signed for another user fails with code 6. The error is reported with the
            // purchase data and rethrown, and the loop turns it into a failed result.
            if (!legacyPayload.verifySignature(userId)) {
                IapException error = new IapException(6,
                                                      "Purchase made with another user ID.");
                reportError(error, data);
                throw error;
            }
            // Product and details are queried again so the payload reflects current product data
            // and the current userId.
            product = queryProduct(data);
            productDetails = queryProductDetails(product.getProductType(), data);
            payload = PurchasePayloadFactory.fromProduct(product, productDetails, userId);
        } else {
            // These are the same steps as the token branch. The only difference is that no user
            // check runs first.
            product = queryProduct(data);
            productDetails = queryProductDetails(product.getProductType(), data);
            payload = PurchasePayloadFactory.fromProduct(product, productDetails, userId);
        }

        // The payload carries this task's userId, so the user check in PurchaseFlow compares
        // against the same ID.
        return processPurchase(data, userId, payload);
    }

    /**
     * Finishes the unfinished purchase.
     *
     * @param purchaseData Purchase data.
     * @param appUserId    The user ID.
     * @param payload      The purchase payload.
     * @return Finished purchase.
     * @throws IapException Thrown when the purchase fails for some reasons.
     */
    @NonNull
    private IapPurchase processPurchase(@NonNull PurchaseData purchaseData,
                                        @NonNull String appUserId,
                                        @NonNull NonReservedPurchasePayload payload)
            throws IapException {
        // PurchaseFlow first checks the payload against appUserId and throws code 6 on a mismatch,
        // before asking the store to verify.
        return new PurchaseFlow(store, purchaseData, appUserId, payload).runVerification();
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
            // The error is logged locally and reported remotely, then rethrown so the caller's
            // catch records a failed result.
            IapLog.e(TAG, "Failed to query product details." + e);
            reportError(e, purchaseData);
            throw e;
        }
    }

    /**
     * All errors from this task share one category and the current userId. Data may be null when
     * no purchase is involved.
     */
    private void reportError(@NonNull IapException e, @Nullable PurchaseData data) {
        OneStoreLogger.logPurchaseError(store, "REPROCESS_LEGACY_PURCHASES",
                                        e.getMessage(),
                                        userId,
                                        e.getResult(),
                                        data);
    }

    /**
     * Deletes the legacy purchase from the database with the seq.
     *
     * @param seq The seq of legacy purchase.
     */
    private void deleteLegacyPurchase(@NonNull String seq) {
        legacyDb.deleteBySeq(seq);
    }

    /**
     * Gets product for this legacy purchase.
     *
     * @param purchaseData Purchase data.
     * @return Product for this legacy purchase.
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

    /**
     * Gets all the legacy purchases stored in the database.
     *
     * @return All the legacy purchases stored in the database.
     */
    @NonNull
    private List<LegacyPurchaseDatabase.StoredPurchase> getLegacyPurchases() {
        List<LegacyPurchaseDatabase.StoredPurchase> legacyPurchases = legacyDb.loadPurchases();
        // A null from the database is treated as empty, so callers never receive null.
        if (legacyPurchases == null) {
            legacyPurchases = new ArrayList<>();
        }
        return legacyPurchases;
    }

    private void reportProgress(@NonNull String message) {
        // Progress messages share the same category as errors, so a run can be followed in one
        // stream.
        OneStoreLogger.logDebug(store, "REPROCESS_LEGACY_PURCHASES", message, userId);
    }
}
