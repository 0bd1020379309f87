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
import com.pridalio.android.util.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 상품 목록과 상품 각각의 가격/이름 등 매핑 정보를 조회하는 태스크.
 */
class QueryProductsDetailsTask implements IapTask<QueryProductsDetailsTask.QueryProductsResult> {

    /**
     * Tag for IapLog calls from this task.
     */
    private static final String TAG = "QueryProductsDetailsTask";

    @NonNull
    private final GoogleBillingClient purchaseManager;

    @Nullable
    private final String userId;

    /**
     * 객체를 생성한다.
     *
     * @param purchaseManager GoogleBillingClient 객체
     * @param userId          현재 단말에 로그인된 아이디
     */
    QueryProductsDetailsTask(@NonNull GoogleBillingClient purchaseManager, @Nullable String userId) {
        this.purchaseManager = purchaseManager;
        this.userId = userId;
    }

    /**
     * 콘솔에 등록된 상품 각각의 가격/이름 등 매핑 정보를 조회한다.
     *
     * @return 콘솔에 등록된 상품 각각의 가격/이름 등 매핑 정보
     * @throws IapException 조회 실패 시
     */
    @WorkerThread
    @NonNull
    @Override
    public QueryProductsResult execute() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.\n" +
                "userId: " + userId);

        // If the product list cannot be fetched, the whole task fails. The error is reported
        // before it is rethrown, and no details query runs.
        List<IapProduct> products = queryProducts();

        // Keyed by product id across every SKU type, so a product is matched whatever type it came
        // back under. If two SKU types return the same id, the later type in getSkuTypes()
        // overwrites the earlier entry.
        Map<String, BillingProductDetails> billingProductDetailsMap = new HashMap<>();
        String[] skuTypes = GoogleBillingClient.getSupportedProductTypes();
        for (String skuType : skuTypes) {
            String billingSkuType = GoogleBillingClient.toIabType(skuType);

            // Every product id is sent for each SKU type, whatever the product's own type.
            // Matching to products happens later through the map.
            List<String> productIds = new ArrayList<>();
            for (IapProduct product : products) {
                productIds.add(product.getProductId());
            }

            // If the query fails for any one SKU type, the whole task fails and no partial result
            // is returned.
            List<BillingProductDetails> billingProductDetailsList = queryProductDetails(billingSkuType, productIds);
            for (BillingProductDetails billingProductDetails : billingProductDetailsList) {
                billingProductDetailsMap.put(billingProductDetails.getProductId(), billingProductDetails);
            }
        }

        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();
        // Output order follows the product list, and each product lands in exactly one of the two
        // lists.
        for (IapProduct product : products) {
            BillingProductDetails billingProductDetails = billingProductDetailsMap.get(product.getProductId());
            if (billingProductDetails != null && GoogleBillingClient.isSupportedProductType(product.getProductType()) && product.isActivated()) {
                productDetailsList.add(toProductDetails(product, billingProductDetails));
            } else {
                // 다음 조건 중 하나라도 해당할 경우 invalid 상품으로 판단한다.
                // 1. 상품 정보를 조회 했으나 구글 콘솔에 상품 등록이 안 되어 있는 경우
                // 2. 주문할 수 없는 상품 타입인 경우
                // 3. inactive (비활성화)된 product
                invalidProductList.add(product);
            }
        }

        IapLog.d(TAG, "Product details query was successful.\n" +
                "productDetailsList: " + productDetailsList + "\n" +
                "invalidProductList: " + invalidProductList);

        // Sent after classification so the reported lists match the returned result. An empty
        // product list still produces a success report with 0 products.
        reportQuerySuccess("Products details query was successful(" + productDetailsList.size() + " products).", productDetailsList, invalidProductList);
        return new QueryProductsResult(productDetailsList, invalidProductList);
    }

    /**
     * 콘솔에 등록된 상품 목록을 조회한다.
     *
     * @return 콘솔에 등록된 상품 목록
     * @throws IapException 조회 실패 시
     */
    @NonNull
    private List<IapProduct> queryProducts() throws IapException {
        List<IapProduct> products;
        try {
            products = purchaseManager.getProducts(false, true);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list." + e);
            reportQueryError(e);
            throw e;
        }
        return products;
    }

    /**
     * 상품 목록과 상품 각각의 가격/이름 등 매핑 정보를 조회한다.
     *
     * @return 매핑 정보 조회 결과
     * @throws IapException 조회 실패 시
     */
    @NonNull
    @WorkerThread
    public QueryProductsResult query() throws IapException {
        // Alias for execute, with the same thread requirement and exceptions.
        return execute();
    }

    /**
     * 상품 목록 정보 조회에 실패한 경우 보고한다.
     *
     * @param exception {@link IapException}
     */
    private void reportQueryError(@NonNull IapException exception) {
        // The failure is reported under the same QUERY_PRODUCTS operation as success, carrying the
        // exception's result.
        PaymentLogger.log(purchaseManager, "QUERY_PRODUCTS", exception.getMessage(), userId, exception.getResult());
    }

    /**
     * 상품 목록 정보 조회에 성공한 경우 보고한다.
     *
     * @param message            설명 메시지
     * @param productDetailsList 조회 된 상품 정보 목록
     * @param invalidProductList 매핑 정보가 없어서 구매 할 수 없는 상품 목록
     */
    private void reportQuerySuccess(@NonNull String message, @NonNull List<IapProductDetails> productDetailsList, @NonNull List<IapProduct> invalidProductList) {
        List<Map<String, String>> productList = new ArrayList<>();
        for (IapProductDetails iapProductDetails : productDetailsList) {
            productList.add(productToMap(iapProductDetails));
        }

        List<Map<String, String>> invalidProductMapList = new ArrayList<>();
        for (IapProduct invalidProduct : invalidProductList) {
            invalidProductMapList.add(productToMap(invalidProduct));
        }

        // If JSON serialization fails, the stack trace is printed and the report is still sent. It
        // may then lack the products or invalidProducts entries.
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("products", new Json(productList).toString());
            params.put("invalidProducts", new Json(invalidProductMapList).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PaymentLogger.log(purchaseManager, "QUERY_PRODUCTS", message, userId, params);
    }

    /**
     * 상품 정보를 Map 형태로 변경합니다.
     *
     * @param iapProduct {@link IapProduct} 객체
     * @return 변경 된 정보
     */
    private Map<String, String> productToMap(@NonNull IapProduct iapProduct) {
        // Only id, sequence and type are reported, so the report carries no price data even for
        // valid products.
        Map<String, String> map = new HashMap<>();
        map.put("productId", iapProduct.getProductId());
        map.put("productSeq", iapProduct.getProductSequence());
        map.put("productType", iapProduct.getProductType());
        return map;
    }

    /**
     * 기본적인 {@link IapProduct} 객체에 가격 등 부가정보가 포함된 {@link IapProductDetails} 객체를 생성한다.
     *
     * @param product        {@link IapProduct} 객체
     * @param productDetails {@link BillingProductDetails} 객체
     * @return 가격 등 부가 정보가 조합 된 {@link IapProductDetails} 객체
     */
    @NonNull
    private IapProductDetails toProductDetails(@NonNull IapProduct product, @NonNull BillingProductDetails productDetails) {
        return GoogleBillingClient.toProductDetails(product, productDetails);
    }

    /**
     * 상품의 상세 정보(가격 등)를 조회한다.
     *
     * @param skuType    상품 타입
     * @param productIds 조회할 상품 아이디 목록
     * @return {@link BillingProductDetails} 목록
     * @throws IapException 오류 발생 시
     */
    @NonNull
    private List<BillingProductDetails> queryProductDetails(@NonNull String skuType, @NonNull List<String> productIds) throws IapException {
        List<BillingProductDetails> productDetailsList;
        try {
            productDetailsList = purchaseManager.queryBillingProductDetails(skuType, productIds);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            reportQueryError(e);
            throw e;
        }
        return productDetailsList;
    }

    /**
     * 상품목록 & 인바이스프로덕트 목록 조회결과 반환 클래스.
     */
    static class QueryProductsResult {

        /**
         * execute always supplies non-null lists, though the constructor accepts null.
         */
        @Nullable
        private final List<IapProductDetails> productDetails;

        @Nullable
        private final List<IapProduct> invalidProducts;

        /**
         * 객체를 생성한다.
         *
         * @param productDetails 상품 목록과 상품 각각의 가격/이름 등 매핑 정보
         * @param invalidProducts 주로 안드로이드 콘솔에 등록되어있지 않거나 비활성상태인 상품 정보
         */
        QueryProductsResult(@Nullable List<IapProductDetails> productDetails, @Nullable List<IapProduct> invalidProducts) {
            this.productDetails = productDetails;
            this.invalidProducts = invalidProducts;
        }

        /**
         * 상품 정보를 리턴한다.
         *
         * @return 상품 정보
         */
        @Nullable
        public List<IapProductDetails> getProductDetails() {
            return productDetails;
        }

        /**
         * 주로 안드로이드 콘솔에 등록되어있지 않거나 비활성상태인 상품 정보를 리턴한다.
         *
         * @return 주로 안드로이드 콘솔에 등록되어있지 않거나 비활성상태인 상품 정보
         */
        @Nullable
        public List<IapProduct> getInvalidProducts() {
            return invalidProducts;
        }

    }
}
