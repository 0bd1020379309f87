/*
 * Implements the OneStore billing service that the app calls for setup, user registration,
 * purchasing and queries. Each public request snapshots the current user id, checks the store
 * connection through ensureLogin, and then runs a task such as QueryProductDetailsTask or
 * LaunchPurchaseFlowTask on one shared single-thread executor, so the work runs one task at a time
 * in the order it was submitted. Results are posted back to the UI thread through the caller's
 * listener. Purchase outcomes go through the PurchasesUpdatedListener given at construction. The
 * billing client calls back into onPurchaseResult, which finishes the purchase on the same
 * executor. Setup must finish before a user id change triggers reprocessing of pending purchases.
 */
package com.pridalio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.pridalio.android.iap.onestore.client.PurchaseClientHelper;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.client.api.PurchaseData;
import com.pridalio.android.iap.onestore.util.AlertHelper;
import com.pridalio.android.usage.UsageReporter;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class OneStoreIapServiceImpl extends OneStoreIapService implements PurchaseClientHelper.PurchaseListener {

    private static final String TAG = "OneStoreIapService";

    @NonNull
    private final OneStoreBillingClient client;
    @NonNull
    private Context context;
    @Nullable
    private IapService.PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Created lazily by getExecutor, and shut down and cleared by dispose. Because it runs on a
     * single thread, login checks, queries and purchase work from every entry point never overlap.
     */
    @Nullable
    private ExecutorService executor;
    /**
     * Set to true in the setup callback even when setup failed. Only setUserId reads it, to decide
     * whether a user id change should start reprocessing right away.
     */
    private boolean setupFinished; // setup 실행 여부
    /**
     * Each public request copies this field into a local before it schedules work, so a later
     * setUserId call does not affect tasks that are already queued.
     */
    @Nullable
    private String userId;

    OneStoreIapServiceImpl(@NonNull Context context, @NonNull String appKey,
                        @NonNull IapService.PurchasesUpdatedListener listener, @NonNull ServiceZone zone) {
        this.context = context;
        // Passes this instance as the client's purchase listener, so the store's purchase results
        // come back through onPurchaseResult.
        client = new OneStoreBillingClient(context, appKey, zone, this);
        purchasesUpdatedListener = listener;
    }

    /**
     * Not synchronized. After dispose clears the field, the next call creates a fresh executor, so
     * the service can be used again without being rebuilt.
     */
    @NonNull
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        return executor;
    }

    /**
     * Runs the purchase task on the calling thread, which is always the executor thread when
     * called from launchPurchaseFlow. Any IapException passes to the caller, which turns it into a
     * purchase result.
     */
    @WorkerThread
    private void executePurchaseFlow(@NonNull Activity activity,
                               @NonNull IapPurchaseFlowParams params,
                               @Nullable String userId) throws IapException {
        new LaunchPurchaseFlowTask(activity, client, params.getProductId(), userId,
                params.getDeveloperPayload(), params.getExtras()).run();
    }

    /**
     * Schedules a connection check on the executor and reports the outcome through the listener.
     * On success, or on any failure code other than 301, the listener runs on the executor thread.
     * For code 301 the store's own flow is launched, either directly or after a confirmation
     * dialog, and that flow's result is forwarded.
     */
    private void ensureLogin(@NonNull final Activity activity,
                      @NonNull final OneStoreBillingClient.ResultListener listener,
                      final boolean showLoginDialog) {
        // Built up front and shared by the dialog's confirm button and by the branch without a
        // dialog, so both paths launch the same store flow and forward its result unchanged.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                OneStoreIapServiceImpl.this.client.launchOneStoreFlow(activity, new OneStoreBillingClient.ResultListener() {
                    @Override
                    public void onResult(@NonNull IapResult result) {
                        listener.onResult(result);
                    }
                });
            }
        };

        Runnable checkLoginTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Throws on failure. Reaching the next line means the client is connected and
                    // the caller may run its task.
                    client.connect();

                    listener.onResult(IapResult.newSuccess());
                } catch (final IapException e) {
                    final IapResult result = e.getResult();

                    DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            runnable.run();
                        }
                    };

                    // Cancelling delivers the original connection failure, so the caller sees the
                    // same result it would get without the dialog.
                    DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onResult(result);
                        }
                    };

                    // 로그인이 필요한 경우
                    if (result.getCode() == 301) {
                        // Queries pass true and ask the user first. The purchase flow passes false
                        // and goes straight into the store flow, because a purchase already
                        // involves the store UI.
                        if (showLoginDialog) {
                            AlertHelper.showDialog(activity,
                                    "\uB85C\uADF8\uC778", "\uC0C1\uD488 \uC870\uD68C\uB97C " +
                                            "\uC704\uD574 \uC6D0\uC2A4\uD1A0\uC5B4 \uB85C\uADF8\uC778\uC774 " +
                                            "\uD544\uC694\uD569\uB2C8\uB2E4.\n\uB85C\uADF8\uC778 " +
                                            "\uD558\uC2DC\uACA0\uC2B5\uB2C8\uAE4C?", "\uC608",
                                    onConfirm, "\uC544\uB2C8\uC694", onCancel, false);
                        } else {
                            runnable.run();
                        }
                    } else {
                        // Failures with any other code are passed through as they are, with no
                        // retry.
                        listener.onResult(result);
                    }
                }
            }
        };

        // Because callers queue their work from inside the listener, that work is queued behind
        // this check on the same thread and always runs after it.
        getExecutor().execute(checkLoginTask);
    }

    /**
     * Wraps the single result in a list and posts it to the UI thread. The listener field is read
     * when the posted runnable runs, so results posted just before dispose are dropped.
     */
    private void notifyPurchaseResult(@NonNull final IapPurchaseResult result) {
        final List<IapPurchaseResult> results = Collections.singletonList(result);
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 구매 결과 알림 리스너를 통해 사용자에게 구매 결과 데이터를 전달한다.
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(results);
                }
            }
        });
    }

    /**
     * Only the "inapp" product type is reprocessed. Runs on the executor, so it is ordered with
     * any queries and purchases already queued.
     */
    private void reprocessPurchases(@NonNull final String userId) {
        final String[] productTypes = {"inapp"};

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    new ReprocessPurchasesTask(client, productTypes, userId).reprocessPurchases();
                } catch (IapException ignored) {
                    // 재처리 실패는 사용자에게 알리지 않는다.
                }
            }
        };

        getExecutor().execute(task);
    }

    // ----- [START] IapService -----

    @Override
    @UiThread
    public void dispose() {
        IapLog.i(TAG, "Dispose the OneStore service.");

        Validate.runningOnUiThread(
                "OneStoreIapServiceImpl#dispose() method should be called from the UI thread");

        // The listener is cleared on the UI thread, so purchase results already posted to the UI
        // thread find it null and are not delivered.
        setupFinished = false;
        purchasesUpdatedListener = null;

        if (executor != null) {
            // shutdownNow interrupts the running task and discards queued ones. Nulling the field
            // lets getExecutor create a new executor if the service is set up again.
            executor.shutdownNow();
            executor = null;
        }

        client.disconnect();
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

        // Snapshot taken on the calling thread. The purchase uses this id even if setUserId
        // changes the field before the task runs.
        final String userId = this.userId;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    executePurchaseFlow(activity, params, userId);
                } catch (IapException e) {
                    notifyPurchaseResult(new IapPurchaseResult(e));
                }
            }
        };

        // false: if code 301 comes back, the store flow is launched without the confirmation
        // dialog.
        ensureLogin(activity, new OneStoreBillingClient.ResultListener() {
            @Override
            public void onResult(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    // On success the purchase runs as a separate executor task. Its failures, like
                    // login failures, reach the app only through the PurchasesUpdatedListener, as
                    // a one-element list.
                    getExecutor().execute(runnable);
                } else {
                    notifyPurchaseResult(new IapPurchaseResult(result));
                }
            }
        }, false);
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity,
                                        @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");

        // No store query is made. The listener always gets code -2, with the description IapResult
        // gives for it, and a null purchase list, posted to the UI thread.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 조회 없이 -2 결과를 바로 전달한다.
                int responseCode = -2;
                IapResult result = new IapResult(responseCode, IapResult.getErrorDescription(responseCode));

                listener.onPurchasesResponse(result, null);
            }
        });
    }

    @Override
    public void queryConsumablePurchases(@NonNull final Activity activity,
                                         @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the consumable purchases.");

        // Snapshot of the user id. An empty id makes the task throw, and that error is delivered
        // as the result.
        final String userId = this.userId;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResult.newSuccess("Consumable purchases query was successful.");
                // Stays null when the task throws, so the listener gets either a failure result
                // with null purchases or a success result with the list.
                List<IapPurchase> purchases = null;

                try {
                    purchases = new QueryConsumablePurchasesTask(client, userId).query();
                } catch (IapException e) {
                    result = e.getResult();
                }

                // Copied into final locals so the UI-thread runnable can capture values that were
                // assigned inside the try block.
                final IapResult resultMetaData = result;
                final List<IapPurchase> purchasesMetaData = purchases;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(resultMetaData, purchasesMetaData);
                    }
                });
            }
        };

        // true: if code 301 comes back, the user is asked before the store flow starts. Declining
        // delivers the failure with null purchases.
        ensureLogin(activity, new OneStoreBillingClient.ResultListener() {
            @Override
            public void onResult(@NonNull final IapResult result) {
                if (result.isSuccess()) {
                    getExecutor().execute(runnable);
                } else {
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPurchasesResponse(result, null);
                        }
                    });
                }
            }
        }, true);
    }

    @Override
    public void queryProductDetails(@NonNull final Activity activity,
                                    @NonNull final IapService.ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");

        final String userId = this.userId;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<IapProductDetails> details = null;
                List<IapProduct> invalidProducts = null;
                // Replaced by the exception's result on failure. In that case details and
                // invalidProducts both stay null for the listener.
                IapResult result = IapResult.newSuccess("Product details query was successful.");

                try {
                    QueryProductDetailsTask.ProductDetailsResult productDetailsQueryResult =
                            new QueryProductDetailsTask(client, userId).queryProductDetails();

                    // On success both lists come from the task and are non-null, possibly empty.
                    details = productDetailsQueryResult.getDetails();
                    invalidProducts = productDetailsQueryResult.getInvalidProducts();
                } catch (IapException e) {
                    result = e.getResult();
                }

                final IapResult resultMetaData = result;
                final List<IapProductDetails> detailsMetaData = details;
                final List<IapProduct> invalidProductsMetaData = invalidProducts;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProductDetailsResponse(resultMetaData, detailsMetaData, invalidProductsMetaData);
                    }
                });
            }
        };

        // The same login gate as the consumable query, with the dialog enabled. Failures reach the
        // listener with both lists null.
        ensureLogin(activity, new OneStoreBillingClient.ResultListener() {
            @Override
            public void onResult(@NonNull final IapResult result) {
                if (result.isSuccess()) {
                    getExecutor().execute(runnable);
                } else {
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProductDetailsResponse(result, null, null);
                        }
                    });
                }
            }
        }, true);
    }

    @Override
    public void setUserId(@Nullable final String userId) {
        IapLog.d(TAG, "Set the user id: " + userId);

        // TextUtils.equals is null-safe, so setting null over null, or "a" over "a", does nothing
        // and starts no reprocessing.
        if (!TextUtils.equals(this.userId, userId)) {
            this.userId = userId;

            // Example: after setup, a change from "a" to "b" reprocesses for "b". A change to null
            // or "" only clears the field. Before setup finishes, the change is stored and setup
            // uses whatever id was present when startSetup was called.
            if (setupFinished && !TextUtil.isEmpty(userId)) {
                reprocessPurchases(userId);
            }
        }
    }

    @Override
    @UiThread
    public void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the OneStore service.\n- appKey: " + client.getAppKey()
                + "\n- serviceZone: " + client.getServiceZone());

        Validate.runningOnUiThread(
                "OneStoreIapServiceImpl#startSetup() method should be called from the UI thread");

        // Snapshot taken when setup starts. The setup callback reprocesses for this id, not for
        // one set while setup is running.
        final String userId = this.userId;
        client.setup(new IapService.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.i(TAG, "OneStore setup was successful.");
                } else {
                    IapLog.e(TAG, "Failed to OneStore setup: " + result);

                    IapException exception = new IapException(result);
                    OneStoreLogger.logFatal(client, "SETUP", exception.getMessage(), userId, exception.getResult());
                }

                // 셋업 결과와는 상관없이 셋업이 완료된 것을 처리해준다.
                setupFinished = true;

                // Reprocessing is queued before the listener is told, so any query the app starts
                // from onSetupFinished is queued behind it on the executor.
                if (!TextUtil.isEmpty(userId)) {
                    reprocessPurchases(userId);
                }

                listener.onSetupFinished(result);
            }
        });

        // Reported once for every startSetup call, whatever the outcome of setup.
        UsageReporter.report(context, "iap-onestore");
    }

    // ----- [END] IapService -----

    @Override
    public void onPurchaseResult(@NonNull final OneStoreResult oneStoreResult,
                     @Nullable final PurchaseData purchases) {
        // Called by the billing client with the store's raw result for a purchase. The work is
        // moved to the executor so that UpdatePurchaseTask runs off the calling thread and in
        // order with other tasks.
        IapLog.d(TAG, "Purchases updated.\n- result: " + oneStoreResult
                + "\n- purchases: " + purchases);

        // Snapshot of the user id at callback time. UpdatePurchaseTask receives it with the
        // purchase data.
        final String userId = this.userId;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                IapPurchaseResult metaDataResult;
                IapPurchase purchaseMetaData;

                try {
                    // The raw response code and purchase data are handed over as they are.
                    // UpdatePurchaseTask decides whether they mean success.
                    purchaseMetaData = new UpdatePurchaseTask(client, userId,
                            oneStoreResult.getResponseCode(), purchases).updatePurchase();
                    // A success result paired with the updated purchase. On failure, the exception
                    // is wrapped instead, and both cases reach the app as a one-element list on
                    // the UI thread.
                    metaDataResult = new IapPurchaseResult(IapResult.newSuccess(), purchaseMetaData);
                } catch (IapException e) {
                    metaDataResult = new IapPurchaseResult(e);
                }

                notifyPurchaseResult(metaDataResult);
            }
        };

        getExecutor().execute(task);
    }

}
