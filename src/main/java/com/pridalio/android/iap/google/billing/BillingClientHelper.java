/*
 * Wraps one BillingApiClient at a time, creating and setting it up on the UI thread whenever a
 * request arrives while it is not ready. Each asynchronous operation goes through runWhenReady,
 * which hops to the UI thread and either proceeds at once or rebuilds the client and passes on the
 * setup code. Setup success sets isReady and records feature support. Disconnection or dispose
 * clears isReady, so the next request rebuilds the client. The blocking methods wrap the
 * asynchronous ones, park the worker thread on a private lock until the callback delivers a code,
 * and throw BillingException for any code other than 0.
 */
package com.pridalio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.google.billing.api.BillingApiClient;
import com.pridalio.android.iap.google.billing.api.BillingListener;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingProductQuery;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.google.billing.api.BillingSetupListener;
import com.pridalio.android.iap.google.billing.api.ConsumeListener;
import com.pridalio.android.iap.google.billing.api.PurchaseFlowParams;
import com.pridalio.android.iap.google.billing.api.SkuDetailsListener;
import com.pridalio.android.util.UiThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClientHelper {
    private static final String TAG = "BillingClientHelper";

    /**
     * Carries a setup or readiness code to the waiting operation; 0 means billingClient may be
     * used.
     */
    private interface ResultCallback {
        void onResult(int result);
    }

    /**
     * Receives the response code and the purchases, which are null on every failure path.
     */
    interface PurchasesCallback {
        void onPurchasesResponse(int responseCode, List<BillingPurchase> purchases);
    }

    /**
     * Held as the application context, so the helper keeps no Activity alive between requests.
     */
    private final Context context;
    /**
     * Passed to every client this helper builds, and also given purchase-flow failures directly by
     * launchPurchaseFlow.
     */
    private final BillingListener listener;
    /**
     * True only after a setup reported code 0; cleared by disconnection or dispose. It is read and
     * written on the UI thread.
     */
    private boolean isReady;
    @Nullable
    private BillingApiClient billingClient;
    @NonNull
    private final Map<String, Integer> featureSupport;

    public BillingClientHelper(@NonNull Context context, @NonNull BillingListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        featureSupport = new HashMap<>();
    }

    /**
     * Ends any previous client before replacing it, so at most one client from this helper is
     * live. The callback gets the raw setup code, whether success or failure.
     */
    @UiThread
    private void createBillingClient(@NonNull final ResultCallback callback) {
        UiThreadHelper.assertOnUiThread();
        if (billingClient != null) {
            billingClient.end();
        }
        log("Creating billing client.");
        billingClient = BillingApiClient.newBuilder(context)
                .setListener(listener)
                .build();
        billingClient.startSetup(new BillingSetupListener() {
            public void onSetupFinished(int responseCode) {
                log("Setup finished. Response code: " + responseCode);

                if (responseCode == 0) {
                    isReady = true;

                    // Rechecked inside the callback because dispose may have set the field to null
                    // before setup finished.
                    if (billingClient != null) {
                        featureSupport.put("inapp",
                                billingClient.checkFeatureSupport("inapp"));
                        featureSupport.put("subs",
                                billingClient.checkFeatureSupport("subs"));
                    }
                }

                callback.onResult(responseCode);
            }

            public void onServiceDisconnected() {
                BillingClientHelper.this.isReady = false;
            }
        });
    }

    /**
     * Every call made while not ready starts a new setup, and the waiting operation continues only
     * when that setup reports back.
     */
    private void runWhenReady(@NonNull final ResultCallback callback) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            public void run() {
                if (isReady) {
                    callback.onResult(0);
                } else {
                    createBillingClient(callback);
                }
            }
        });
    }

    private static void log(String message) {
    }

    @NonNull
    @WorkerThread
    public List<BillingProductDetails> querySkuDetails(@NonNull BillingProductQuery productQuery)
            throws BillingException, InterruptedException {
        UiThreadHelper.assertNotOnUiThread();

        // Starts at 6, which BillingResult describes as a fatal error. It stays that way unless
        // the callback stores a real code.
        final int[] resultCode = {6};
        final List<BillingProductDetails> billingProductDetails = new ArrayList<>();
        final Object lock = new Object();

        // The request is made while holding the lock, so its callback cannot notify before
        // this thread waits.
        synchronized (lock) {
            querySkuDetailsAsync(productQuery, new SkuDetailsListener() {
                public void onSkuDetailsResponse(int responseCode, List<BillingProductDetails> productDetails) {
                    synchronized (lock) {
                        resultCode[0] = responseCode;
                        if (productDetails != null) {
                            billingProductDetails.addAll(productDetails);
                        }

                        lock.notify();
                    }
                }
            });
            // wait releases the lock, which lets the callback take it, store the result and
            // notify.
            lock.wait();
        }

        // A nonzero code becomes a BillingException. For example, a code of 4 gives the message
        // "4:Requested product is not available."
        if (resultCode[0] != 0) {
            throw new BillingException(resultCode[0]);
        } else {
            return billingProductDetails;
        }
    }

    @NonNull
    @WorkerThread
    public List<BillingPurchase> queryPurchases(String type)
            throws BillingException, InterruptedException {
        // Required because queryPurchasesAsync delivers its callback on the UI thread. Blocking
        // that thread here would stop the callback from ever running.
        UiThreadHelper.assertNotOnUiThread();

        final int[] resultCode = {6};
        final List<BillingPurchase> purchases = new ArrayList<>();
        final Object lock = new Object();

        // The request is made while holding the lock, so its callback cannot notify before
        // this thread waits.
        synchronized (lock) {
            queryPurchasesAsync(type, new PurchasesCallback() {
                public void onPurchasesResponse(int responseCode, List<BillingPurchase> billingPurchases) {
                    synchronized (lock) {
                        resultCode[0] = responseCode;
                        if (billingPurchases != null) {
                            purchases.addAll(billingPurchases);
                        }

                        lock.notify();
                    }
                }
            });
            lock.wait();
        }

        if (resultCode[0] != 0) {
            throw new BillingException(resultCode[0]);
        } else {
            return purchases;
        }
    }

    /**
     * After this, isReady is false and billingClient is null. Any later request through
     * runWhenReady therefore builds and sets up a new client.
     */
    @UiThread
    public void dispose() {
        log("Disposing the billing client.");
        UiThreadHelper.assertOnUiThread();
        isReady = false;
        if (billingClient != null) {
            billingClient.end();
        }

        this.billingClient = null;
    }

    /**
     * Outcomes arrive through the shared listener's handlePurchasesUpdated, not a return value. A
     * failed setup forwards its code with null purchases, and a missing client reports -1.
     */
    public void launchPurchaseFlow(@NonNull final Activity activity,
                                   @NonNull final PurchaseFlowParams params) {
        runWhenReady(new ResultCallback() {
            public void onResult(int result) {
                if (result != 0) {
                    listener.handlePurchasesUpdated(result, null);
                } else if (BillingClientHelper.this.billingClient == null) {
                    listener.handlePurchasesUpdated(-1, null);
                } else {
                    BillingClientHelper.log("Launching in-app purchase flow. Replace old SKU? "
                            + (params.getOldSku() != null));
                    billingClient.launchPurchaseFlow(activity, params);
                }
            }
        });
    }

    /**
     * A failed setup hands the setup code to the listener with null details; a missing client
     * hands it -1.
     */
    public void querySkuDetailsAsync(@NonNull final BillingProductQuery productQuery,
                                     @NonNull final SkuDetailsListener listener) {
        runWhenReady(new ResultCallback() {
            public void onResult(int result) {
                if (result != 0) {
                    listener.onSkuDetailsResponse(result, null);
                } else if (BillingClientHelper.this.billingClient == null) {
                    listener.onSkuDetailsResponse(-1, null);
                } else {
                    billingClient.querySkuDetailsAsync(productQuery, listener);
                }
            }
        });
    }

    /**
     * Builds a fresh client even when one is already ready, replacing it.
     */
    @UiThread
    public void startSetup(@NonNull final SetupListener listener) {
        log("Starting setup.");
        UiThreadHelper.assertOnUiThread();
        createBillingClient(new ResultCallback() {
            public void onResult(int result) {
                listener.onSetupFinished(result);
            }
        });
    }

    public void consumePurchase(@NonNull final String purchaseToken,
                                @NonNull final ConsumeListener listener) {
        runWhenReady(new ResultCallback() {
            public void onResult(int result) {
                if (result != 0) {
                    listener.onConsumeFinished(result, null);
                } else if (BillingClientHelper.this.billingClient == null) {
                    listener.onConsumeFinished(-1, null);
                } else {
                    billingClient.consumeAsync(purchaseToken, listener);
                }
            }
        });
    }

    /**
     * Unlike the other operations, the client query runs synchronously inside the readiness
     * callback on the UI thread.
     */
    public void queryPurchasesAsync(final String type,
                                    @NonNull final PurchasesCallback callback) {
        runWhenReady(new ResultCallback() {
            public void onResult(int result) {
                if (result != 0) {
                    callback.onPurchasesResponse(result, null);
                } else if (BillingClientHelper.this.billingClient == null) {
                    callback.onPurchasesResponse(-1, null);
                } else {
                    // If the client returns null, the code falls back to result, which is 0 in
                    // this branch, with null purchases. queryPurchases then returns an empty list
                    // instead of throwing.
                    final BillingPurchase.PurchasesResult res = billingClient.queryPurchases(type);
                    callback.onPurchasesResponse(
                            res != null ? res.getResponseCode() : result,
                            res != null ? res.getPurchases() : null);
                }
            }
        });
    }

    @WorkerThread
    public void consumePurchaseSync(@NonNull String purchaseToken)
            throws BillingException, InterruptedException {
        UiThreadHelper.assertNotOnUiThread();

        // Only the response code is kept; the purchase token passed back to the listener is
        // ignored.
        final int[] resultCode = new int[]{6};
        final Object lock = new Object();

        // The request is made while holding the lock, so its callback cannot notify before
        // this thread waits.
        synchronized (lock) {
            consumePurchase(purchaseToken, new ConsumeListener() {
                public void onConsumeFinished(int responseCode, String purchaseToken) {
                    synchronized (lock) {
                        resultCode[0] = responseCode;
                        lock.notify();
                    }
                }
            });
            lock.wait();
        }

        if (resultCode[0] != 0) {
            throw new BillingException(resultCode[0]);
        }
    }

    /**
     * Returns -2, described by BillingResult as an unsupported feature, for any feature not
     * recorded. That covers calls before a successful setup and names other than "inapp" or
     * "subs".
     */
    public int getFeatureResponse(@NonNull String feature) {
        Integer result = featureSupport.get(feature);
        return result != null ? result : -2;
    }

    /**
     * Receives the raw setup response code from startSetup; 0 means the client is ready.
     */
    public interface SetupListener {
        void onSetupFinished(int responseCode);
    }
}
