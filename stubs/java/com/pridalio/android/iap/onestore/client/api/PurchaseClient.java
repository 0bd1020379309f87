/*
 * Stand-in for the ONE store purchase service behind the SDK's PurchaseClient boundary, not part of
 * the product: a plain store on this machine. It knows the products a test tells it of and the
 * purchases it made. Its user starts logged out (10, need login) until the store's login screen is
 * answered. The intents it hands out stand for the store's login and purchase screens; answer(...)
 * plays those screens and gives their activity result. A purchase ends canceled (unpaid) unless a
 * test's own call to payNextPurchase() marks the next purchase paid; that purchase carries the
 * flow's developer payload and stays owned until it is consumed.
 */
package com.pridalio.android.iap.onestore.client.api;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PurchaseClient {
    private static final String ACTION_LOGIN = "stand-in.onestore.LOGIN";
    private static final String ACTION_PURCHASE = "stand-in.onestore.PURCHASE";

    /** Product id → store product JSON (productId, type, price, title). */
    private static final Map<String, JSONObject> PRODUCTS = new LinkedHashMap<>();
    /** Purchase token → owned purchase, with its type. */
    private static final Map<String, PurchaseData> OWNED = new LinkedHashMap<>();
    private static final Map<String, String> OWNED_TYPES = new LinkedHashMap<>();
    private static boolean loggedIn;
    private static boolean payNext;

    private final Context context;
    private boolean connected;

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdate();
    }

    public PurchaseClient(Context context) {
        this.context = context;
    }

    /** Tells the store of a product ("inapp"), priced in whole won. */
    public static synchronized void addProduct(String type, String productId, String title, String price)
            throws JSONException {
        PRODUCTS.put(productId, new JSONObject()
                .put("productId", productId).put("type", type).put("title", title).put("price", price));
    }

    /** A test's own call: the next purchase ends paid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    public static synchronized void reset() {
        PRODUCTS.clear();
        OWNED.clear();
        OWNED_TYPES.clear();
        loggedIn = false;
        payNext = false;
    }

    /**
     * Plays the store screen that one of this client's intents stands for and gives its result:
     * the login screen logs the user in; the purchase screen pays (when marked paid) or cancels.
     */
    public static synchronized Instrumentation.ActivityResult answer(Intent storeIntent) throws Exception {
        if (ACTION_LOGIN.equals(storeIntent.getAction())) {
            loggedIn = true;
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent()
                    .putExtra("responseCode", OneStoreResult.RESULT_OK.getCode()));
        }
        String productId = storeIntent.getStringExtra("productId");
        if (!payNext || !PRODUCTS.containsKey(productId)) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
        }
        payNext = false;
        String token = UUID.randomUUID().toString();
        String data = new JSONObject()
                .put("orderId", "ONESTORE" + token.substring(0, 13))
                .put("packageName", storeIntent.getStringExtra("packageName"))
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseId", token)
                .put("purchaseToken", token)
                .put("developerPayload", storeIntent.getStringExtra("developerPayload"))
                .put("purchaseState", 0)
                .toString();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
        String signature = Base64.encodeToString(digest, Base64.NO_WRAP);
        OWNED.put(token, new PurchaseData(data, signature));
        OWNED_TYPES.put(token, storeIntent.getStringExtra("productType"));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent()
                .putExtra("responseCode", OneStoreResult.RESULT_OK.getCode())
                .putExtra("purchaseData", data)
                .putExtra("purchaseSignature", signature));
    }

    public void connect(final ServiceConnectionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onConnected();
            }
        });
    }

    public void terminate() {
        connected = false;
    }

    public int isBillingSupported(int apiVersion) throws RemoteException {
        checkConnected();
        synchronized (PurchaseClient.class) {
            return loggedIn ? OneStoreResult.RESULT_OK.getCode() : OneStoreResult.RESULT_NEED_LOGIN.getCode();
        }
    }

    public Intent getLoginIntent(int apiVersion) throws RemoteException {
        checkConnected();
        return new Intent(ACTION_LOGIN);
    }

    public Intent getPurchaseIntent(int apiVersion, String productId, String productName, String productType,
                                    String developerPayload, String gameUserId, boolean promotionApplicable)
            throws RemoteException {
        checkConnected();
        return new Intent(ACTION_PURCHASE)
                .putExtra("packageName", context.getPackageName())
                .putExtra("productId", productId)
                .putExtra("productName", productName)
                .putExtra("productType", productType)
                .putExtra("developerPayload", developerPayload);
    }

    public List<PurchaseData> queryPurchases(int apiVersion, String productType)
            throws RemoteException, NeedUpdateException, SecurityException {
        checkConnected();
        List<PurchaseData> purchases = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            for (Map.Entry<String, PurchaseData> owned : OWNED.entrySet()) {
                if (productType.equals(OWNED_TYPES.get(owned.getKey()))) {
                    purchases.add(owned.getValue());
                }
            }
        }
        return purchases;
    }

    public int consumePurchase(int apiVersion, PurchaseData purchaseData) throws RemoteException {
        checkConnected();
        synchronized (PurchaseClient.class) {
            OWNED_TYPES.remove(purchaseData.getPurchaseToken());
            return OWNED.remove(purchaseData.getPurchaseToken()) != null
                    ? OneStoreResult.RESULT_OK.getCode() : OneStoreResult.RESULT_ITEM_NOT_OWNED.getCode();
        }
    }

    public List<ProductDetails> queryProductDetails(int apiVersion, ArrayList<String> productIds, String productType)
            throws RemoteException, NeedUpdateException, SecurityException {
        checkConnected();
        List<ProductDetails> details = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            for (String productId : productIds) {
                JSONObject product = PRODUCTS.get(productId);
                if (product != null && product.optString("type").equals(productType)) {
                    try {
                        details.add(new ProductDetails(product.toString()));
                    } catch (JSONException e) {
                        throw new RemoteException(e.toString());
                    }
                }
            }
        }
        return details;
    }

    private void checkConnected() throws RemoteException {
        if (!connected) {
            throw new RemoteException("The ONE store service is not connected.");
        }
    }
}
