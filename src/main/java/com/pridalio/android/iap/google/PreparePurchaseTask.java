/*
 * Checks, before a purchase is reserved, that it may go ahead, and returns the product details to
 * buy. prepare requires a user id, fetches the product and rejects deactivated products or
 * unsupported product types. For auto-renewable products it then scans existing subscription
 * purchases for the same product, failing when the owner cannot be resolved or is another user,
 * and reprocesses that subscription. Finally it queries Google's product details and merges them
 * with the product. Each rejection raised here is logged to PaymentLogger under PREPARE_PURCHASE
 * before the IapException is thrown.
 */
package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.util.TextUtil;

import java.util.List;

/**
 * Class that checks if a purchase is possible.
 */
class PreparePurchaseTask implements IapTask<IapProductDetails> {

    /** Tag string for logging. */
    private static final String TAG = "PreparePurchaseTask";
    /** BillingClient. */
    @NonNull
    private final GoogleBillingClient billingClient;
    /** Product id to check for the possibility of purchase. */
    @NonNull
    private final String productId;
    /** Current user id. */
    @Nullable
    private final String userId;

    /**
     * Constructor.
     *
     * @param billingClient The BillingClient.
     * @param productId The product id.
     * @param userId The user id.
     */
    PreparePurchaseTask(@NonNull GoogleBillingClient billingClient,
                        @NonNull String productId,
                        @Nullable String userId) {
        this.billingClient = billingClient;
        this.productId = productId;
        this.userId = userId;
    }

    /** Checks the purchasable state. */
    @NonNull
    private IapProduct fetchProduct(@NonNull final String productId) throws IapException {
        // get product
        IapProduct product = billingClient.getProduct(productId, false);

        // check the product is activated
        if (!product.isActivated()) {
            // Both product rejections use result code 4 and log the product with the error, so the
            // entry names what was refused.
            IapException e = new IapException(
                    4,
                    String.format("Product(\"%s\") is deactivated.", productId));
            reportError(e, product);
            throw e;
        }

        // check product type
        if (!GoogleBillingClient.isSupportedProductType(product.getProductType())) {
            IapException e = new IapException(
                    4,
                    String.format("Product type(\"%s\") is not supported.", product.getProductType()));
            reportError(e, product);
            throw e;
        }

        // Reached only for an activated product whose type GoogleBillingClient supports.
        return product;
    }

    /** Get the product details. */
    @NonNull
    private BillingProductDetails queryPurchase(@NonNull final IapProduct product) throws IapException {
        // Converts the product type to the billing item type expected by queryProductDetails. A
        // failure is logged with the product and then rethrown.
        try {
            // fetch product details
            return billingClient.queryProductDetails(
                    GoogleBillingClient.toIabType(product.getProductType()),
                    product.getProductId());
        } catch (IapException e) {
            reportError(e, product);
            throw e;
        }
    }

    /**
     * Resolves who owns an existing purchase. A reserved payload's user id takes precedence, then
     * a non-reserved payload's user id. If neither payload is found it returns null, which prepare
     * treats as an unknown owner.
     */
    @Nullable
    private static String getOwnerUserId(@NonNull final BillingPurchase purchase) {
        final String userId;
        // check the reserved payload
        final ReservedPurchasePayload reservedPayload = PurchaseOwnerResolver.findReservedPayload(purchase);
        if (reservedPayload != null) {
            userId = reservedPayload.getUserId();
        } else {
            // check the nonReserved payload
            final NonReservedPurchasePayload nonReservedPayload = PurchaseOwnerResolver.findNonReservedPayload(purchase);
            userId = nonReservedPayload != null ? nonReservedPayload.getUserId() : null;
        }
        return userId;
    }

    /**
     * Overload for failures that happen before a product is known, such as a missing user id or a
     * failed purchase query.
     */
    private void reportError(@NonNull IapException e) {
        reportError(e, null);
    }

    private void reportError(@NonNull IapException e, @Nullable IapProduct product) {
        PaymentLogger.log(
                billingClient,
                "PREPARE_PURCHASE",
                e.getMessage(),
                userId,
                e.getResult(),
                product);
    }

    /**
     * itemType is a billing item type such as "subs". Query failures are logged without a product
     * and then rethrown.
     */
    @NonNull
    private List<BillingPurchase> queryPurchases(@NonNull final String itemType) throws IapException {
        try {
            return billingClient.queryBillingPurchases(itemType);
        } catch (final IapException e) {
            reportError(e);
            throw e;
        }
    }

    private void reportProgress(@NonNull final String message) {
        PaymentLogger.log(billingClient, "PREPARE_PURCHASE", message, userId);
    }

    /*
     ****************************************************************************************
     * IapTask impl
     ****************************************************************************************
     */

    @NonNull
    @Override
    @WorkerThread
    public IapProductDetails execute() throws IapException {
        return prepare();
    }

    /** Checks the purchase from purchased history, and re-fetch product details. */
    @NonNull
    @WorkerThread
    public IapProductDetails prepare() throws IapException {
        IapLog.d(TAG, "Execute the purchase preparation task."
                + "\nproductId: " + productId
                + "\nuserId: " + userId);

        // Logged first, so the attempt is recorded even if the user check below fails.
        reportProgress("Prepare purchase flow(" + productId + ").");

        // check the user id is valid
        if (TextUtil.isEmpty(userId)) {
            // Result code 9 is the same code the query tasks use for a missing user. The check
            // runs before any billing call, so nothing is fetched without a user id.
            final IapException e = new IapException(
                    9, "User ID is not registered.");
            reportError(e);
            throw e;
        }

        // check the product is valid
        final IapProduct product = fetchProduct(productId);

        // Only auto-renewable and consumable auto-renewable products are checked against existing
        // subscriptions; other products go straight to the details query.
        if (GoogleBillingClient.isAutoRenewable(product) || GoogleBillingClient.isConsumableAutoRenewable(product)) {
            // check the purchased history
            final List<BillingPurchase> purchases = queryPurchases("subs");
            // Each owned subscription with the same product id is checked. For example, if the
            // current user "a" already holds it, the loop passes and the reprocess below runs. If
            // the holder is "b", or cannot be resolved, the task aborts with code 7.
            for(final BillingPurchase purchase: purchases) {
                if (product.getProductId().equals(purchase.getProductId())) {
                    // check the owner
                    final String ownerUserId = getOwnerUserId(purchase);
                    // check the purchase is failure if owner not found
                    if (ownerUserId == null) {
                        final IapException e = new IapException(
                                7,
                                "Failure to purchase since product is already owned.");
                        reportError(e, product);
                        throw e;
                    }

                    // check the purchase is failure if not matched with user-id
                    if (!userId.equals(ownerUserId)) {
                        IapException e = new IapException(
                                7,
                                String.format("Failure to purchase since product is already another user(\"%s\") owned.", ownerUserId));
                        reportError(e, product);
                        throw e;
                    }
                }
            }

            // reprocess sku
            new ReprocessPurchaseTask(billingClient, "subs", productId, userId).reprocess();
        }

        // query purchase for product details
        final BillingProductDetails purchase = queryPurchase(product);

        // make sync purchase product details
        return GoogleBillingClient.toProductDetails(product, purchase);
    }

}
