// Stand-in for the Ongate SDK (not obtainable), not part of the product: a plain billing service held
// in memory. Its catalog is what addProduct put there; a purchase flow answers unpaid (insufficient
// cash) unless a test's own call to markNextPurchasePaid() pays for the next one, which then stays
// among the consumable purchases of its user. Answers are posted to the main thread.
package com.nhn.android.ongate;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Ongate {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final List<OngateProduct> sProducts = new ArrayList<>();
    private static final List<OngatePurchase> sPurchases = new ArrayList<>();
    private static OngateConfiguration sConfiguration;
    private static OngatePurchaseUpdatedListener sListener;
    private static String sUserId;
    private static boolean sDebugMode;
    private static boolean sNextPurchasePaid;
    private static int sPaymentCount;

    private Ongate() {
    }

    public static synchronized void initialize(OngateConfiguration configuration) {
        sConfiguration = configuration;
        sUserId = configuration.getUserId();
    }

    public static synchronized void registerPurchaseUpdateListener(OngatePurchaseUpdatedListener listener) {
        sListener = listener;
    }

    public static synchronized void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static synchronized void setUserId(String userId) {
        sUserId = userId;
    }

    public static synchronized void launchPurchaseFlow(OngatePurchaseFlowParams params) {
        final OngatePurchaseUpdatedListener listener = sListener;
        final OngatePurchaseResult result;
        final OngateProduct product = findActiveProduct(params.getProductId());
        if (sConfiguration == null) {
            result = new OngatePurchaseResult(OngateResult.DEVELOPER_ERROR, "Ongate is not initialized.", null);
        } else if (sUserId == null || sUserId.isEmpty()) {
            result = new OngatePurchaseResult(OngateResult.USER_ID_NOT_REGISTERED, "User id is not registered.", null);
        } else if (product == null) {
            result = new OngatePurchaseResult(OngateResult.PRODUCT_UNAVAILABLE, "Product is unavailable: " + params.getProductId(), null);
        } else if (!sNextPurchasePaid) {
            result = new OngatePurchaseResult(OngateResult.INSUFFICIENT_CASH, "Insufficient cash.", null);
        } else {
            sNextPurchasePaid = false;
            sPaymentCount++;
            final OngatePurchase purchase = new OngatePurchase(product, sConfiguration.getAppId() + "-" + sPaymentCount,
                    sUserId, UUID.randomUUID().toString());
            sPurchases.add(purchase);
            result = new OngatePurchaseResult(OngateResult.OK, "Success.", purchase);
        }
        if (listener != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchaseUpdated(result);
                }
            });
        }
    }

    public static synchronized void queryConsumablePurchases(final OngatePurchasesCallback callback) {
        final OngateResult result = answer();
        final List<OngatePurchase> purchases = new ArrayList<>();
        if (result.getCode() == OngateResult.OK) {
            for (OngatePurchase purchase : sPurchases) {
                if (purchase.getUserId().equals(sUserId)) {
                    purchases.add(purchase);
                }
            }
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPurchasesResponse(result, result.getCode() == OngateResult.OK ? purchases : null);
            }
        });
    }

    public static synchronized void queryProductDetails(final OngateProductDetailsCallback callback) {
        final OngateResult result = answer();
        final List<OngateProduct> products = new ArrayList<>(sProducts);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProductDetailsResponse(result, result.getCode() == OngateResult.OK ? products : null);
            }
        });
    }

    /** Puts a product into the store's catalog (a test's or the start command's set-up). */
    public static synchronized void addProduct(OngateProduct product) {
        sProducts.add(product);
    }

    /** Pays for the next purchase flow: only a test's own call does this. */
    public static synchronized void markNextPurchasePaid() {
        sNextPurchasePaid = true;
    }

    /** Forgets the catalog, the purchases and the set-up. */
    public static synchronized void reset() {
        sProducts.clear();
        sPurchases.clear();
        sConfiguration = null;
        sListener = null;
        sUserId = null;
        sNextPurchasePaid = false;
    }

    private static OngateResult answer() {
        if (sConfiguration == null) {
            return new OngateResult(OngateResult.DEVELOPER_ERROR, "Ongate is not initialized.");
        }
        return new OngateResult(OngateResult.OK, "Success.");
    }

    private static OngateProduct findActiveProduct(String productId) {
        for (OngateProduct product : sProducts) {
            if (product.getProductId().equals(productId) && product.isActivated()) {
                return product;
            }
        }
        return null;
    }
}
