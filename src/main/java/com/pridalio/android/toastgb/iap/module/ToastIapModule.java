/*
 * Wraps one IapService for a single store code and converts everything it returns into the
 * ToastGb* types handed to the caller's listeners. initialize() builds the service from the app
 * key, store code and mapped service zone. It then pushes the current ToastSdk user id, registers
 * a local broadcast receiver that pushes the id again on change, and starts setup; dispose()
 * undoes this. Every call into the service goes through getService(), which throws until
 * initialize() has run and refreshes the user id first, and mIapService is only touched while
 * holding the instance monitor, which the receiver shares. Converted query results use null lists
 * for a failed result and non-null, possibly empty lists for a successful one.
 */
package com.pridalio.android.toastgb.iap.module;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.pridalio.android.LocalBroadcastManager;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapServices;
import com.pridalio.android.toastgb.iap.ToastGbIapProduct;
import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;
import com.pridalio.android.toastgb.iap.ToastGbServiceZone;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds at most one IapService at a time, because initialize() refuses to create a second one
 * while mIapService is non-null.
 */
class ToastIapModule implements IapModule {

    private static final String TAG = "ToastIapModule";

    /**
     * Action matched by the IntentFilter that initialize() registers mUserIdChangedReceiver with
     * on the local broadcast manager.
     */
    private static final String USER_ID_CHANGED_ACTION = "com.pridalio.core.USER_ID_CHANGED";

    @NonNull
    private final Context mContext;

    @Nullable
    private IapService mIapService;

    @NonNull
    private final String mAppKey;
    @NonNull
    private final String mStoreCode;
    @NonNull
    private final ToastGbServiceZone mServiceZone;

    private boolean mIsInitialized;

    @Nullable
    private ToastGbIapPurchasesUpdatedListener mPurchasesUpdatedListener;

    ToastIapModule(@NonNull final Context context,
                   @NonNull final String appKey,
                   @NonNull final String storeCode,
                   @NonNull final ToastGbServiceZone serviceZone) {
        // The application context is kept rather than the passed context, so the module and its
        // broadcast registration do not hold on to a shorter-lived context such as an Activity.
        mContext = context.getApplicationContext();
        mAppKey = appKey;
        mStoreCode = storeCode;
        mServiceZone = serviceZone;
    }

    /**
     * Throws IllegalStateException before initialize() and after dispose(), since both leave
     * mIapService null. The user id is set again on every call, so the service gets the current
     * ToastSdk id before each request even if a change broadcast was not seen.
     */
    @NonNull
    private IapService getService() {
        synchronized (this) {
            if (mIapService == null) {
                throw new IllegalStateException("The service is not valid. You must activate the service by calling ToastIapModule.initialize().");
            }

            // Keep the user id synchronized.
            mIapService.setUserId(ToastSdk.getUserId());

            return mIapService;
        }
    }

    /**
     * Copies only the descriptive fields; requestProductDetails uses it for inactive products,
     * which arrive as IapProduct without price data.
     */
    @NonNull
    private static ToastGbIapProduct newGamebaseIapProduct(@NonNull final IapProduct product) {
        return new ToastGbIapProduct.Builder()
                .setProductId(product.getProductId())
                .setProductSeq(product.getProductSequence())
                .setProductType(product.getProductType())
                .setProductName(product.getProductTitle())
                .setProductDescription(product.getProductDescription())
                .setActive(product.isActivated())
                .build();
    }

    /**
     * Same fields as newGamebaseIapProduct plus price, currency, localized price and subscription
     * and trial periods; used for the active product details list.
     */
    @NonNull
    private static ToastGbIapProduct newGamebaseIapProductDetails(@NonNull final IapProductDetails details) {
        return new ToastGbIapProduct.Builder()
                .setProductId(details.getProductId())
                .setProductSeq(details.getProductSequence())
                .setProductType(details.getProductType())
                .setProductName(details.getProductTitle())
                .setProductDescription(details.getProductDescription())
                .setActive(details.isActivated())
                .setPrice(details.getPrice())
                .setPriceAmountMicros(details.getPriceAmountMicros())
                .setCurrency(details.getPriceCurrencyCode())
                .setLocalizedPrice(details.getLocalizedPrice())
                .setSubscriptionPeriod(details.getSubscriptionPeriod())
                .setFreeTrialPeriod(details.getFreeTrialPeriod())
                .build();
    }

    /**
     * The gamebase payload is read from the purchase extras under "gamebasePayload", the same key
     * launchPurchaseFlow writes it under, so the value passed when purchasing comes back on the
     * purchase.
     */
    @NonNull
    private static ToastGbIapPurchase newGamebaseIapPurchase(@NonNull final IapPurchase purchase) {
        return ToastGbIapPurchase.newBuilder()
                .setStoreCode(purchase.getStoreCode())
                .setProductSequence(purchase.getProductSeq())
                .setProductId(purchase.getProductId())
                .setProductType(purchase.getProductType())
                .setPaymentSequence(purchase.getPaymentSequence())
                .setPaymentId(purchase.getPaymentId())
                .setOriginalPaymentId(purchase.getOriginalPaymentId())
                .setLinkedPaymentId(purchase.getLinkedPaymentId())
                .setPurchaseType(purchase.getPurchaseType())
                .setPrice(purchase.getPrice())
                .setPriceCurrencyCode(purchase.getPriceCurrencyCode())
                .setUserId(purchase.getUserId())
                .setAccessToken(purchase.getAccessToken())
                .setExpiryTime(purchase.getExpiryTime())
                .setPurchaseTime(purchase.getPurchaseTime())
                .setGamebasePayload(purchase.getExtra("gamebasePayload"))
                .setDeveloperPayload(purchase.getDeveloperPayload())
                .build();
    }

    @NonNull
    private static ToastGbIapResult newGamebaseIapResult(@NonNull final IapResult result) {
        // Copies code, message and cause; the request callbacks below decide success by calling
        // isSuccess() on this converted result, not on the original.
        return new ToastGbIapResult(result.getCode(), result.getMessage(), result.getCause());
    }

    /**
     * ALPHA and BETA map to their own zones, while REAL and any other constant map to REAL. A null
     * argument would throw NullPointerException at the switch, as Java does for enum switches.
     */
    @NonNull
    private static ServiceZone serviceZoneOf(ToastGbServiceZone serviceZone) {
        switch (serviceZone) {
            case ALPHA: return ServiceZone.ALPHA;
            case BETA: return ServiceZone.BETA;
            case REAL: // fall through
            default:
                return ServiceZone.REAL;
        }
    }

    /**
     * Passed to the service in initialize() as its purchases-updated listener. Each
     * IapPurchaseResult becomes one ToastGbIapPurchaseResult in the same order. A purchase is
     * attached only when the result succeeded and carries one. For example, two results, one a
     * success with a purchase and one a failure, give two entries, the second with a null
     * purchase.
     */
    @NonNull
    private final IapService.PurchasesUpdatedListener mInternalPurchasesUpdatedListener = new IapService.PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull final List<IapPurchaseResult> purchaseResults) {
            final List<ToastGbIapPurchaseResult> gbPurchaseResults = new ArrayList<ToastGbIapPurchaseResult>();

            for (final IapPurchaseResult result : purchaseResults) {
                final ToastGbIapResult gbResult = newGamebaseIapResult(result);
                final ToastGbIapPurchase gbPurchase = (result.isSuccess() && result.getPurchase() != null) ? newGamebaseIapPurchase(result.getPurchase()) : null;

                gbPurchaseResults.add(new ToastGbIapPurchaseResult(gbResult, gbPurchase));
            }

            // The field is read at delivery time, so a listener set after initialize() still gets
            // updates. After dispose() sets it to null, converted updates are dropped.
            if (mPurchasesUpdatedListener != null) {
                mPurchasesUpdatedListener.onPurchasesUpdated(mStoreCode, gbPurchaseResults);
            }
        }
    };

    /**
     * Takes the same monitor as getService(), initialize() and dispose(), so it cannot push the
     * user id into a service that dispose() is in the middle of releasing; after dispose() the
     * null check makes it do nothing.
     */
    @NonNull
    private final BroadcastReceiver mUserIdChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            IapLog.i(TAG, "User id changed. (" + mStoreCode + ").");

            synchronized (ToastIapModule.this) {
                // Synchronize the user id to be used by service.
                if (mIapService != null) {
                    mIapService.setUserId(ToastSdk.getUserId());
                }
            }
        }
    };

    /**
     * Must run on the UI thread. It unregisters the receiver, clears the caller's listener, then
     * disposes and drops the service, which lets initialize() be called again afterwards.
     */
    @UiThread
    @Override
    public void dispose() {
        synchronized (this) {
            IapLog.i(TAG, "Dispose the In-app purchase service. (" + mStoreCode + ").");

            Validate.runningOnUiThread("ToastIapModule#dispose() method should be called from the UI thread");

            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mUserIdChangedReceiver);

            // Cleared before the service is disposed, so any update the internal listener gets
            // during teardown goes nowhere.
            mPurchasesUpdatedListener = null;

            // The null check lets dispose() run before initialize() without touching a service.
            if (mIapService != null) {
                mIapService.dispose();
                mIapService = null;
            }
        }
    }

    @NonNull
    @Override
    public String getStoreCode() {
        return mStoreCode;
    }

    /**
     * Must run on the UI thread and at most once per dispose() cycle: a second call while the
     * service exists throws IllegalStateException.
     */
    @UiThread
    @Override
    public void initialize() {
        synchronized (this) {
            IapLog.i(TAG, "Initialize the TOAST In-app purchase service (" + mStoreCode + ").");

            Validate.runningOnUiThread("ToastIapModule#initialize() method should be called from the UI thread");

            if (mIapService != null) {
                throw new IllegalStateException("mIapService is already created.");
            }

            // The internal listener is wired in here, so purchase updates are converted and
            // forwarded for as long as this service lives.
            mIapService = IapServices.newService(IapConfiguration.newBuilder(mContext)
                    .setAppKey(mAppKey)
                    .setStoreCode(mStoreCode)
                    .setServiceZone(serviceZoneOf(mServiceZone))
                    .setPurchasesUpdatedListener(mInternalPurchasesUpdatedListener)
                    .build());

            // Synchronize the user id to be used by server.
            mIapService.setUserId(ToastSdk.getUserId());

            // Setup to synchronize the user id automatically.
            final IntentFilter intentFilter = new IntentFilter(USER_ID_CHANGED_ACTION);
            // Registered only after mIapService is assigned, so a broadcast arriving from now on
            // finds a service to update.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mUserIdChangedReceiver, intentFilter);

            // The setup outcome is only logged. Neither result changes module state, so requests
            // can still reach a service whose setup failed.
            mIapService.startSetup(new IapService.SetupFinishedListener() {
                @Override
                public void onSetupFinished(@NonNull final IapResult result) {
                    if (result.isSuccess() ) {
                        IapLog.d(TAG, "In-app purchase service setup process successful (" + mStoreCode + ").");
                    } else {
                        IapLog.e(TAG, "Failed to setup in-app purchase service (" + mStoreCode + "): " + result.toJsonPrettyString());
                    }
                }
            });

            // Set whatever the setup result turns out to be; true means initialize() completed,
            // not that setup succeeded.
            mIsInitialized = true;
        }
    }

    @Override
    public boolean isInitialized() {
        synchronized (this) {
            return mIsInitialized;
        }
    }

    @Override
    public void launchPurchaseFlow(@NonNull final Activity activity, @NonNull final ToastGbIapPurchaseFlowParams purchaseFlowParams) {
        // The gamebase payload goes into the extras under "gamebasePayload", which
        // newGamebaseIapPurchase reads back when converting the resulting purchase.
        final IapPurchaseFlowParams.Builder builder = IapPurchaseFlowParams.newBuilder()
                .setProductId(purchaseFlowParams.getProductId())
                .putExtra("gamebasePayload", purchaseFlowParams.getGamebasePayload())
                .setDeveloperPayload(purchaseFlowParams.getDeveloperPayload());

        // Throws IllegalStateException from getService() if the module is not initialized. The
        // outcome arrives through the purchases-updated listener, not through a return value.
        getService().launchPurchaseFlow(activity, builder.build());
    }

    @Override
    public void requestActivatedPurchases(@NonNull final Activity activity, @NonNull final ToastGbIapPurchasesResponseListener purchasesResponseListener) {

        // Only the store code "GG", compared ignoring case, is queried. Any other store code gets
        // a not-supported error with a null list, posted through UiThreadHelper.runOnUiThread,
        // without needing an initialized service.
        if (!"GG".equalsIgnoreCase(mStoreCode)) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    purchasesResponseListener.onPurchasesResponse(mStoreCode, ToastGbIapResult.newNotSupportedModuleError(), null);
                }
            });
        } else {
            getService().queryActivatedPurchases(activity, new IapService.PurchasesResponseListener() {
                @Override
                public void onPurchasesResponse(@NonNull final IapResult result, @Nullable final List<IapPurchase> purchases) {
                    final ToastGbIapResult gbResult = newGamebaseIapResult(result);

                    // Stays null when the result failed. On success it becomes a list, which is
                    // empty if the service passed a null purchase list.
                    List<ToastGbIapPurchase> gbPurchases = null;

                    if (gbResult.isSuccess()) {
                        gbPurchases = new ArrayList<ToastGbIapPurchase>();
                        if (purchases != null) {
                            for (final IapPurchase purchase : purchases) {
                                gbPurchases.add(newGamebaseIapPurchase(purchase));
                            }
                        }
                    }

                    purchasesResponseListener.onPurchasesResponse(mStoreCode, gbResult, gbPurchases);
                }
            });
        }
    }

    @Override
    public void requestConsumablePurchases(@NonNull final Activity activity, @NonNull final ToastGbIapPurchasesResponseListener purchasesResponseListener) {
        // Same conversion as the activated-purchases query, but with no store code restriction. A
        // failed result yields a null list, and a success yields a list that may be empty.
        getService().queryConsumablePurchases(activity, new IapService.PurchasesResponseListener() {
            @Override
            public void onPurchasesResponse(@NonNull final IapResult result, @Nullable final List<IapPurchase> purchases) {
                final ToastGbIapResult gbResult = newGamebaseIapResult(result);

                List<ToastGbIapPurchase> gbPurchases = null;

                if (gbResult.isSuccess()) {
                    gbPurchases = new ArrayList<ToastGbIapPurchase>();
                    if (purchases != null) {
                        for (final IapPurchase purchase : purchases) {
                            gbPurchases.add(newGamebaseIapPurchase(purchase));
                        }
                    }
                }

                purchasesResponseListener.onPurchasesResponse(mStoreCode, gbResult, gbPurchases);
            }
        });
    }

    @Override
    public void requestProductDetails(@NonNull final Activity activity, @NonNull final ToastGbIapProductDetailsResponseListener productDetailsResponseListener) {
        getService().queryProductDetails(activity, new IapService.ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull IapResult result,
                                                 @Nullable List<IapProductDetails> productDetailsList,
                                                 @Nullable List<IapProduct> inactiveProductList) {
                // Both lists stay null on failure. On success both are non-null: active products
                // with price fields, inactive ones with descriptive fields only.
                List<ToastGbIapProduct> gbProductDetailsList = null;
                List<ToastGbIapProduct> gbInactiveProductList = null;

                final ToastGbIapResult gbResult = newGamebaseIapResult(result);

                if (gbResult.isSuccess()) {
                    gbProductDetailsList = new ArrayList<ToastGbIapProduct>();
                    gbInactiveProductList = new ArrayList<ToastGbIapProduct>();

                    if (productDetailsList != null) {
                        for (final IapProductDetails details : productDetailsList) {
                            gbProductDetailsList.add(newGamebaseIapProductDetails(details));
                        }
                    }

                    if (inactiveProductList != null) {
                        for (final IapProduct product : inactiveProductList) {
                            gbInactiveProductList.add(newGamebaseIapProduct(product));
                        }
                    }
                }

                productDetailsResponseListener.onProductDetailsResponse(mStoreCode, gbResult, gbProductDetailsList, gbInactiveProductList);
            }
        });
    }

    /**
     * Accepts the flag and ignores it.
     */
    @Override
    public void setDebugMode(final boolean debug) {
        // Not implemented.
    }

    @Override
    public void setPurchasesUpdatedListener(@NonNull final ToastGbIapPurchasesUpdatedListener purchasesUpdatedListener) {
        // Not synchronized. A later call replaces the earlier listener, and dispose() clears it.
        mPurchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The argument is ignored: the module always sends ToastSdk.getUserId(), which is pushed in
     * initialize(), in getService() and by the user-id-changed receiver.
     */
    @Override
    public void setUserId(@Nullable String userId) {
        // Not supported as default.
        // This module uses the user id which returned by ToastSdk.getUserId().
    }
}
