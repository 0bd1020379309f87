/*
 * Builds the list of purchasable product details for the registered products, using the billing
 * client's product list and the store's detail records. For each type from getConsumableTypes, it
 * asks the store for details of every registered product id and merges the answers into one map
 * keyed by product id. Each registered product then goes either into the details list or into the
 * invalid list. Any client or conversion failure is logged as fatal and aborts the whole query. On
 * success, both lists are logged as JSON and returned together in ProductDetailsResult.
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
import com.pridalio.android.util.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 이용 가능한 상품들의 상품 정보를 가져오는 작업.
 *
 * <p>원스토어 API를 활용한다.</p>
 */
class QueryProductDetailsTask implements IapTask {

    private static final String TAG = "QueryProductsDetailsTask";

    @NonNull
    private final OneStoreBillingClient client;
    @Nullable
    private final String userId;

    QueryProductDetailsTask(@NonNull OneStoreBillingClient client, @Nullable String userId) {
        this.client = client;
        this.userId = userId;
    }

    /**
     * Conversion failures are not handled per product. One product that fails to convert ends the
     * whole query with that exception.
     */
    @NonNull
    private IapProductDetails buildProductDetails(
            @NonNull IapProduct product, @NonNull ProductDetails oneStoreProductDetails)
            throws IapException {
        try {
            return OneStoreBillingClient.toProductDetails(product, oneStoreProductDetails);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to generate product details." + e);
            reportQueryError(e);
            throw e;
        }
    }

    /**
     * Converts the product type to the store's type string inside the try block, so a conversion
     * failure is logged the same way as a failed query.
     */
    @NonNull
    private List<ProductDetails> queryProductDetailsList(
            @NonNull String productType,
            @NonNull List<String> productIdList) throws IapException {
        try {
            String queryProductType = OneStoreBillingClient.toStoreProductType(productType);
            return client.queryProductDetails(queryProductType, productIdList);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            reportQueryError(e);
            throw e;
        }
    }

    /**
     * Reduces a product to its id, sequence and type for logging. Callers pass both
     * IapProductDetails and IapProduct to it.
     */
    private Map<String, String> toProductMap(@NonNull IapProduct product) {
        Map<String, String> map = new HashMap<>();
        map.put("productId", product.getProductId());
        map.put("productSeq", product.getProductSequence());
        map.put("productType", product.getProductType());

        return map;
    }

    private void reportQueryError(@NonNull IapException exception) {
        OneStoreLogger.logFatal(client, "QUERY_PRODUCTS",
                exception.getMessage(), userId, exception.getResult());
    }

    /**
     * Logs the valid and invalid products as two JSON strings, under "products" and
     * "invalidProducts".
     */
    private void reportQuerySuccess(@NonNull String message,
                                    @NonNull List<IapProductDetails> details,
                                    @NonNull List<IapProduct> invalidProductList) {
        List<Map<String, String>> detailsMap = new ArrayList<>();
        for (IapProductDetails detail : details) {
            detailsMap.add(toProductMap(detail));
        }

        List<Map<String, String>> invalidsMap = new ArrayList<>();
        for (IapProduct product : invalidProductList) {
            invalidsMap.add(toProductMap(product));
        }

        Map<String, Object> extras = new HashMap<>();
        try {
            Json json = new Json(detailsMap);
            extras.put("products", json.toString());

            json = new Json(invalidsMap);
            extras.put("invalidProducts", json.toString());
        } catch (JSONException e) {
            // If the first serialization fails, "invalidProducts" is skipped as well, but the log
            // entry is still sent.
            e.printStackTrace();
        }

        OneStoreLogger.logWithExtras(client, "QUERY_PRODUCTS", message, userId, extras);
    }

    @NonNull
    private List<IapProduct> queryProductList() throws IapException {
        try {
            // The client's flags are passed through as given. This list is the source of truth, so
            // store products that are not registered here never appear in the result.
            return client.loadProducts(false, true);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list." + e);
            reportQueryError(e);
            throw e;
        }
    }

    @NonNull
    @Override
    @WorkerThread
    public Object execute() throws IapException {
        return queryProductDetails();
    }

    @NonNull
    @WorkerThread
    public ProductDetailsResult queryProductDetails() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.\nuserId: " + userId);

        // 등록된 상품 리스트를 불러온다.
        List<IapProduct> registeredProducts = queryProductList();

        // 원스토어의 상품 정보를 불러온다.
        Map<String, ProductDetails> oneStoreProductDetailsMap = new HashMap<>();
        // Each consumable type is queried with the full id list, not only the ids of that type. If
        // two types return the same id, the later type's record replaces the earlier one in the
        // map.
        for (String productType : OneStoreBillingClient.getConsumableTypes()) {
            // Rebuilt for each type, with the same contents each time, in registration order.
            List<String> productIdList = new ArrayList<>();
            for (IapProduct product : registeredProducts) {
                productIdList.add(product.getProductId());
            }

            List<ProductDetails> oneStoreProductDetailsList =
                    queryProductDetailsList(productType, productIdList);

            for (ProductDetails productDetails : oneStoreProductDetailsList) {
                oneStoreProductDetailsMap.put(productDetails.getProductId(), productDetails);
            }
        }

        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();
        // Example: registered A, active and consumable with a store record, and B, with no store
        // record, give details [A] and invalid [B].
        for (IapProduct registeredProduct : registeredProducts) {
            ProductDetails oneStoreProductDetail =
                    oneStoreProductDetailsMap.get(registeredProduct.getProductId());

            // All three conditions are required. An active consumable product without a store
            // record is still listed as invalid.
            if (oneStoreProductDetail != null
                    && OneStoreBillingClient.isConsumableType(registeredProduct.getProductType())
                    && registeredProduct.isActivated()) {
                IapProductDetails productDetails = buildProductDetails(registeredProduct, oneStoreProductDetail);
                productDetailsList.add(productDetails);
            } else {
                invalidProductList.add(registeredProduct);
            }
        }

        IapLog.d(TAG, "Product details query was successful.\nproductDetailsList: " + productDetailsList + "\ninvalidProductList: " + invalidProductList);

        String message = "Products details query was successful("
                + productDetailsList.size() + " products).";
        // Logged even when no product is valid. The message then reports 0 products, and every
        // registered product appears under "invalidProducts".
        reportQuerySuccess(message, productDetailsList, invalidProductList);

        return new ProductDetailsResult(productDetailsList, invalidProductList);
    }

    /**
     * Holds both lists from a successful query. queryProductDetails always fills both with
     * non-null lists, even though the fields allow null.
     */
    static class ProductDetailsResult {
        @Nullable
        private final List<IapProductDetails> details;
        @Nullable
        private final List<IapProduct> invalidProducts;

        ProductDetailsResult(@Nullable List<IapProductDetails> details,
                @Nullable List<IapProduct> invalidProducts) {
            this.details = details;
            this.invalidProducts = invalidProducts;
        }

        @Nullable
        public List<IapProductDetails> getDetails() {
            return details;
        }

        @Nullable
        public List<IapProduct> getInvalidProducts() {
            return invalidProducts;
        }
    }
}
