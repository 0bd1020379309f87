/*
 * Checks the preconditions for a purchase and gathers the product information it needs, reporting
 * every failure to OneStoreLogger before rethrowing it. prepare first requires a non-empty user
 * id. It then loads the product through the billing client and rejects it if it is deactivated or
 * not a consumable type, then fetches the store's own details for it. Finally it merges both into
 * one IapProductDetails. execute delegates to prepare, so the task can also be run as a generic
 * IapTask.
 */
package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.onestore.client.api.ProductDetails;
import com.pridalio.android.util.TextUtil;

/**
 * 구매에 필요한 기본 정보를 가져오는 작업.
 *
 * <p>원스토어 API를 활용한다.</p>
 */
class PreparePurchaseTask implements IapTask {

    private static final String TAG = "PreparePurchaseTask";

    @NonNull
    private final OneStoreBillingClient client;
    @NonNull
    private final String productId;
    @Nullable
    private final String userId;

    PreparePurchaseTask(
            @NonNull OneStoreBillingClient client, @NonNull String productId, @Nullable String userId) {
        this.client = client;
        this.productId = productId;
        this.userId = userId;
    }

    @NonNull
    private IapProduct fetchActivatedProduct(
            @NonNull String productId) throws IapException {
        // The client's result is used directly. Its activated flag and type are checked below
        // before any store request is made.
        IapProduct product = client.getProduct(productId, false);

        // 비활성화 상태의 상품인지
        if (!product.isActivated()) {
            // Both rejections use code 4. Only the message tells the inactive case apart from the
            // unsupported-type case, and each is logged with the product attached.
            IapException exception = new IapException(4,
                    String.format("Product(\"%s\") is deactivated.", product.getProductId()));

            reportPrepareErrorWithProduct(exception, product);
            throw exception;
        }

        // 소모성 아이템인지
        if (!OneStoreBillingClient.isConsumableType(product.getProductType())) {
            IapException exception = new IapException(4,
                    String.format("Product type(\"%s\") is not supported.", product.getProductType()));

            reportPrepareErrorWithProduct(exception, product);
            throw exception;
        }

        return product;
    }

    @NonNull
    private ProductDetails requestPurchaseDetails(@NonNull IapProduct product) throws IapException {
        // The product's own type is converted to the store's type string before the store lookup.
        String productType = OneStoreBillingClient.toStoreProductType(product.getProductType());

        try {
            // Store failures are logged with the product for context and then rethrown unchanged.
            return client.getOneStoreProduct(productType, product.getProductId());
        } catch (IapException e) {
            reportPrepareErrorWithProduct(e, product);
            throw e;
        }
    }

    private void reportPrepareError(@NonNull IapException exception) {
        reportPrepareErrorWithProduct(exception, null);
    }

    /**
     * Shared by every failure path. A null product means the failure happened before any product
     * was loaded.
     */
    private void reportPrepareErrorWithProduct(
            @NonNull IapException exception, @Nullable IapProduct product) {
        OneStoreLogger.logProductError(client, "PREPARE_PURCHASE",
                exception.getMessage(), userId, exception.getResult(), product);
    }

    private void reportPrepareProgress(@NonNull String message) {
        OneStoreLogger.logDebug(client, "PREPARE_PURCHASE", message, userId);
    }

    @NonNull
    @WorkerThread
    @Override
    public Object execute() throws IapException {
        return prepare();
    }

    @NonNull
    @WorkerThread
    public IapProductDetails prepare() throws IapException {
        IapLog.d(TAG, "Execute the purchase preparation task."
                + "\nproductId: " + productId + "\nuserId: " + userId);
        reportPrepareProgress("Prepare purchase flow(" + productId + ").");

        // 사용자 아이디가 존재하는지
        if (TextUtil.isEmpty(userId)) {
            IapException exception = new IapException(9,
                    "User ID is not registered.");

            reportPrepareError(exception);
            throw exception;
        }

        IapProduct product = fetchActivatedProduct(productId);
        ProductDetails detailsMetaData = requestPurchaseDetails(product);
        // Called only after both lookups succeed. Any exception that toProductDetails throws is
        // not reported here.
        return OneStoreBillingClient.toProductDetails(product, detailsMetaData);
    }

}
