/*
 * Stand-in for the Google Play billing connection behind the SDK's BillingApiClient boundary, not
 * part of the product: a plain store on this machine. It knows the products a test tells it of and
 * the purchases it made. A purchase flow ends unpaid (user canceled) unless a test's own call to
 * payNextPurchase() marks the next purchase paid; that purchase carries the flow's developer
 * payload and stays owned until it is consumed. Callbacks arrive on the main thread, as the real
 * client gives them.
 */
package com.pridalio.android.iap.google.billing.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingApiClient {
    private static final int FEATURE_NOT_SUPPORTED = -2;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    /** Product id → store details JSON (with its "type"). */
    private static final Map<String, JSONObject> PRODUCTS = new LinkedHashMap<>();
    /** Purchase token → owned purchase, with its type. */
    private static final Map<String, BillingPurchase> OWNED = new LinkedHashMap<>();
    private static final Map<String, String> OWNED_TYPES = new LinkedHashMap<>();
    private static boolean payNext;

    private final Context context;
    private final BillingListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingApiClient(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Tells the store of a product ("inapp" or "subs"). */
    public static synchronized void addProduct(String type, String productId, String title,
                                               long priceMicros, String currency) throws JSONException {
        PRODUCTS.put(productId, new JSONObject()
                .put("productId", productId)
                .put("type", type)
                .put("title", title)
                .put("description", title)
                .put("price_amount_micros", priceMicros)
                .put("price_currency_code", currency)
                .put("price", currency + " " + (priceMicros / 1000000.0)));
    }

    /** A test's own call: the next purchase flow ends paid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    public static synchronized void reset() {
        PRODUCTS.clear();
        OWNED.clear();
        OWNED_TYPES.clear();
        payNext = false;
    }

    /**
     * Always connects and answers OK on a later main-thread turn, while a Google Play connection
     * can fail to set up.
     */
    public void startSetup(final BillingSetupListener setupListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                setupListener.onSetupFinished(OK);
            }
        });
    }

    public void end() {
        connected = false;
    }

    public int checkFeatureSupport(String feature) {
        if (!connected) {
            return SERVICE_DISCONNECTED;
        }
        return "inapp".equals(feature) || "subs".equals(feature) ? OK : FEATURE_NOT_SUPPORTED;
    }

    /**
     * The activity is ignored and no purchase screen opens, while Google Play shows its purchase
     * dialog over that activity.
     */
    public void launchPurchaseFlow(Activity activity, final PurchaseFlowParams params) {
        main.post(new Runnable() {
            @Override
            public void run() {
                int code;
                List<BillingPurchase> purchases = null;
                synchronized (BillingApiClient.class) {
                    JSONObject product = PRODUCTS.get(params.getProductId());
                    if (!connected) {
                        code = SERVICE_DISCONNECTED;
                    } else if (product == null || !product.optString("type").equals(params.getProductType())) {
                        code = ITEM_UNAVAILABLE;
                    } else if (owns(params.getProductId())) {
                        code = ITEM_ALREADY_OWNED;
                    } else if (!payNext) {
                        code = USER_CANCELED;
                    } else {
                        payNext = false;
                        try {
                            purchases = new ArrayList<>();
                            purchases.add(makePurchase(params));
                            code = OK;
                        } catch (Exception e) {
                            code = 6;
                        }
                    }
                }
                listener.handlePurchasesUpdated(code, purchases);
            }
        });
    }

    private BillingPurchase makePurchase(PurchaseFlowParams params) throws Exception {
        String token = UUID.randomUUID().toString();
        String data = new JSONObject()
                .put("orderId", "GPA." + token.substring(0, 18))
                .put("packageName", context.getPackageName())
                .put("productId", params.getProductId())
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .putOpt("developerPayload", params.getPayload())
                .put("purchaseToken", token)
                .toString();
        // The signature is a Base64 SHA-256 digest of the purchase JSON, not the RSA signature
        // Google Play makes, so a check against the app's public key does not pass.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
        BillingPurchase purchase = new BillingPurchase(data, Base64.encodeToString(digest, Base64.NO_WRAP));
        OWNED.put(token, purchase);
        OWNED_TYPES.put(token, params.getProductType());
        return purchase;
    }

    private static boolean owns(String productId) {
        for (BillingPurchase purchase : OWNED.values()) {
            if (productId.equals(purchase.getProductId())) {
                return true;
            }
        }
        return false;
    }

    public void querySkuDetailsAsync(final BillingProductQuery query, final SkuDetailsListener detailsListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    detailsListener.onSkuDetailsResponse(SERVICE_DISCONNECTED, null);
                    return;
                }
                List<BillingProductDetails> details = new ArrayList<>();
                synchronized (BillingApiClient.class) {
                    for (String productId : query.getProductIds()) {
                        JSONObject product = PRODUCTS.get(productId);
                        if (product != null && product.optString("type").equals(query.getProductType())) {
                            try {
                                details.add(new BillingProductDetails(product.toString()));
                            } catch (JSONException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                }
                detailsListener.onSkuDetailsResponse(OK, details);
            }
        });
    }

    public void consumeAsync(final String purchaseToken, final ConsumeListener consumeListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                int code;
                synchronized (BillingApiClient.class) {
                    code = !connected ? SERVICE_DISCONNECTED
                            : OWNED.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
                    OWNED_TYPES.remove(purchaseToken);
                }
                consumeListener.onConsumeFinished(code, purchaseToken);
            }
        });
    }

    public BillingPurchase.PurchasesResult queryPurchases(String type) {
        if (!connected) {
            return new BillingPurchase.PurchasesResult(SERVICE_DISCONNECTED, null);
        }
        List<BillingPurchase> purchases = new ArrayList<>();
        synchronized (BillingApiClient.class) {
            for (Map.Entry<String, BillingPurchase> owned : OWNED.entrySet()) {
                if (type.equals(OWNED_TYPES.get(owned.getKey()))) {
                    purchases.add(owned.getValue());
                }
            }
        }
        return new BillingPurchase.PurchasesResult(OK, purchases);
    }

    public static class Builder {
        private final Context context;
        private BillingListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(BillingListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingApiClient build() {
            return new BillingApiClient(this);
        }
    }
}
