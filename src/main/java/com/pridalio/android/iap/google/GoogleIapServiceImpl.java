/*
 * Adapts the Google billing client to the IapService API. Each query, purchase launch and purchase
 * update is wrapped in a Runnable and run on one lazily created single-thread executor. Its result
 * is then posted to the UI thread, either to the caller's listener or to the stored
 * purchasesUpdatedListener. startSetup runs on the UI thread; its callback sets setupComplete and,
 * if a user id was captured, queues a background reprocess of in-app and subscription purchases.
 * setUserId queues the same reprocess when the id changes after setup, and dispose clears the
 * listener, stops the executor and disposes the billing client.
 */
package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.google.billing.api.BillingListener;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.ttba.SdkUsageLogger;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The main implementation class for Google in-app billing.
 **/
class GoogleIapServiceImpl extends GoogleIapService implements BillingListener {

    /** Tag string for logging. */
    private static final String TAG = "GoogleIapService";
    /** Context. */
    @NonNull
    private final Context context;
    /** BillingClient. */
    @NonNull
    private final GoogleBillingClient billingClient;
    /** User-id. */
    @Nullable
    private String userId;
    /** ExecutorService for background work. */
    @Nullable
    private ExecutorService executor;
    /** Flag that indicate IAB setup is completed. */
    private boolean setupComplete;
    /** PurchaseUpdateListener. */
    @Nullable
    private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Constructor.
     *
     * @param context The context.
     * @param appKey The App Key.
     * @param serviceZone The service zone.
     * @param listener The IapService.PurchasesUpdatedListener.
     */
    GoogleIapServiceImpl(@NonNull final Context context,
                         @NonNull final String appKey,
                         @NonNull final IapService.PurchasesUpdatedListener listener,
                         @NonNull final ServiceZone serviceZone) {
        // The service registers itself as the BillingListener, so the billing client reports
        // purchase updates through handlePurchasesUpdated below.
        this.context = context;
        this.billingClient = new GoogleBillingClient(context, appKey, serviceZone, this);
        this.purchasesUpdatedListener = listener;
    }

    /**
     * Gets ExecutorService for background work.
     *
     * @return The ExecutorService.
     */
    @NonNull
    private ExecutorService getExecutor() {
        // Created on first use and dropped by dispose, so a call after dispose gets a fresh
        // executor. Being single-threaded, it runs submitted tasks one at a time in submission
        // order, so a purchase launch queued after a sync waits for that sync to finish.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * Runs on the executor thread. An IapException from preparing, reserving or launching
     * propagates to the Runnable in launchPurchaseFlow, which turns it into a failed purchase
     * result.
     */
    @WorkerThread
    private void launchPurchase(@NonNull final Activity activity,
                                @NonNull final IapPurchaseFlowParams params,
                                @Nullable final String userId) throws IapException {
        new LaunchPurchaseFlowTask(
                activity,
                billingClient,
                params.getProductId(),
                userId,
                params.getDeveloperPayload(),
                params.getExtras()
        ).launch();
    }

    /**
     * Reprocesses both the "inapp" and "subs" billing item types for the given user on the
     * executor. An IapException ends the task without any callback, so callers learn nothing of
     * the outcome.
     */
    private void syncPurchases(final @NonNull String userId) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    new ReprocessPurchasesTask(
                            billingClient,
                            new String[]{"inapp", "subs"},
                            userId
                    ).reprocess();
                } catch (IapException e) {
                    // no-op
                }
            }
        };
        getExecutor().execute(task);
    }

    /*
     ****************************************************************************************
     * IapService
     ****************************************************************************************
     */

    @Override
    @UiThread
    public void dispose() {
        IapLog.i(TAG, "Dispose the google billing service.");
        Validate.runningOnUiThread("GoogleIapService#dispose() method should be called from the UI thread");

        // With the listener cleared, update results posted after this point are dropped by the
        // null checks in launchPurchaseFlow and handlePurchasesUpdated instead of reaching the
        // caller.
        setupComplete = false;
        purchasesUpdatedListener = null;
        if (executor != null) {
            // shutdownNow interrupts the running task and discards queued ones. Nulling the field
            // lets getExecutor build a new executor if the service is used again.
            executor.shutdownNow();
            executor = null;
        }
        billingClient.dispose();
        userId = null;
    }

    @Override
    @Nullable
    public String getUserId() {
        return userId;
    }

    @Override
    public void launchPurchaseFlow(@NonNull final Activity activity,
                                   @NonNull final IapPurchaseFlowParams params) {
        IapLog.d(TAG, "Launch the purchase flow: " + params);
        // The user id is captured on the calling thread, so a setUserId call made before the task
        // runs does not change which user the purchase is attempted for.
        final String currentUserId = userId;
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    launchPurchase(activity, params, currentUserId);
                } catch (final IapException e) {
                    // callback
                    final IapPurchaseResult result = new IapPurchaseResult(e);
                    // Failures go to the same purchasesUpdatedListener as normal purchase updates,
                    // as a one-element list holding a result built from the exception.
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (purchasesUpdatedListener != null) {
                                purchasesUpdatedListener.onPurchasesUpdated(Collections.singletonList(result));
                            }
                        }
                    });
                }
            }
        };
        getExecutor().execute(task);
    }

    @Override
    public void queryActivatedPurchases(@NonNull final Activity activity,
                                        @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");
        final String currentUserId = userId;
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // set successful result
                IapResult result = IapResult.newSuccess("Activated purchases query was successful.");
                List<IapPurchase> purchases = null;
                try {
                    purchases = new QueryActivatedPurchasesTask(billingClient, currentUserId).query();
                } catch (IapException e) {
                    result = e.getResult();
                }
                final IapResult finalResult = result;
                final List<IapPurchase> finalPurchases = purchases;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(finalResult, finalPurchases);
                    }
                });
            }
        };
        getExecutor().execute(task);
    }

    @Override
    public void queryConsumablePurchases(@NonNull final Activity activity,
                                         @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the consumable purchases.");
        final String currentUserId = userId;
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // set successful result
                IapResult result = IapResult.newSuccess("Consumable purchases query was successful.");
                List<IapPurchase> purchases = null;
                try {
                    purchases = new QueryConsumablePurchasesTask(billingClient, currentUserId).query();
                } catch (IapException e) {
                    result = e.getResult();
                }
                final IapResult finalResult = result;
                final List<IapPurchase> finalPurchases = purchases;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(finalResult, finalPurchases);
                    }
                });
            }
        };
        getExecutor().execute(task);
    }

    @Override
    public void queryProductDetails(@NonNull final Activity activity,
                                    @NonNull final IapService.ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");
        final String currentUserId = userId;
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // set successful result
                List<IapProduct> invalidProducts = null;
                IapResult result = IapResult.newSuccess("Product details query was successful.");
                List<IapProductDetails> productDetailsList = null;
                try {
                    QueryProductsDetailsTask.QueryProductsResult queryResult =
                            new QueryProductsDetailsTask(billingClient, currentUserId).query();
                    productDetailsList = queryResult.getProductDetails();
                    invalidProducts = queryResult.getInvalidProducts();
                } catch (IapException e) {
                    result = e.getResult();
                }
                final IapResult finalResult = result;
                final List<IapProductDetails> finalProductDetailsList = productDetailsList;
                final List<IapProduct> finalInvalidProducts = invalidProducts;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProductDetailsResponse(finalResult, finalProductDetailsList, finalInvalidProducts);
                    }
                });
            }
        };
        getExecutor().execute(task);
    }

    @Override
    public void setUserId(@Nullable final String userId) {
        IapLog.d(TAG, "Set the user id: " + userId);
        // TextUtils.equals treats two nulls as equal, so setting the same id again, or null twice,
        // does nothing. Only a real change can trigger a sync.
        if (!TextUtils.equals(this.userId, userId)) {
            this.userId = userId;
            // Before setup has completed the new id is only stored and no sync is queued for it
            // here. A change to an empty or null id never queues a sync.
            if (setupComplete && !TextUtil.isEmpty(userId)) {
                syncPurchases(userId);
            }
        }
    }

    @Override
    @UiThread
    public void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the google billing service."
                + "\n- appKey: " + billingClient.getAppKey()
                + "\n- serviceZone: " + billingClient.getServiceZone());
        Validate.runningOnUiThread("GoogleIapService#startSetup() method should be called from the UI thread");

        // Captured before setup starts, so the callback syncs purchases for this value, not for
        // whatever userId holds when setup finishes.
        final String currentUserId = userId;
        billingClient.startSetup(new IapService.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.i(TAG, "Billing setup was successful.");
                } else {
                    // A failed setup is logged to PaymentLogger as a SETUP event, but the rest of
                    // the callback still runs.
                    IapLog.e(TAG, "Failed to billing setup: " + result);
                    IapException e = new IapException(result);
                    PaymentLogger.log(billingClient, "SETUP", e.getMessage(), currentUserId, e.getResult());
                }

                // Set after success and failure alike, so either outcome lets a later setUserId
                // change queue a sync.
                setupComplete = true;

                // The sync is only queued on the executor, so the listener below is called on this
                // thread without waiting for it.
                if (!TextUtil.isEmpty(currentUserId)) {
                    syncPurchases(currentUserId);
                }

                // bubble up to the callback
                listener.onSetupFinished(result);
            }
        });
        // Usage is logged once per startSetup call, right after the setup request has been passed
        // to the billing client.
        SdkUsageLogger.logUsage(context, "iap-google");
    }

    /*
     ****************************************************************************************
     * BillingListener
     ****************************************************************************************
     */

    @Override
    public void handlePurchasesUpdated(final int responseCode,
                                       @Nullable final List<BillingPurchase> purchases) {
        // Called by the billing client when purchases change. The raw response code and purchases
        // are handed to UpdatePurchasesTask on the executor, which returns one result list for the
        // listener.
        IapLog.d(TAG, "Purchases updated."
                + "\n- responseCode: " + responseCode
                + "\n- purchases: "  + purchases);

        final String currentUserId = userId;
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // updatePurchases declares no checked exception here, so its list is forwarded
                // unchanged. If dispose has cleared the listener, the results are dropped.
                final List<IapPurchaseResult> results = new UpdatePurchasesTask(
                        billingClient, currentUserId, responseCode, purchases).updatePurchases();
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (purchasesUpdatedListener != null) {
                            purchasesUpdatedListener.onPurchasesUpdated(results);
                        }
                    }
                });
            }
        };
        getExecutor().execute(task);
    }
}
