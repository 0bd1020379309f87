/*
 * Wraps a PurchaseClient so an app can set up the store's billing service, query products and
 * purchases, consume purchases, and open the login and purchase screens. startSetup runs on the UI
 * thread: it creates the client, registers two local broadcast receivers, connects, and then
 * checks billing support. Each blocking operation must run off the UI thread and fails with
 * RESULT_SERVICE_DISCONNECTED when no client exists. Otherwise it calls ensureConnected, which
 * hands the connect call to the UI thread and waits for the outcome. The Async variants queue
 * these operations on one shared single-thread executor and call their listeners on it. Login and
 * purchase outcomes arrive later through the receivers, and dispose undoes the setup.
 */
package com.pridalio.android.iap.onestore.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.pridalio.android.LocalBroadcastManager;
import com.pridalio.android.iap.onestore.client.api.NeedUpdateException;
import com.pridalio.android.iap.onestore.client.api.OneStoreException;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.client.api.ProductDetails;
import com.pridalio.android.iap.onestore.client.api.PurchaseClient;
import com.pridalio.android.iap.onestore.client.api.PurchaseData;
import com.pridalio.android.util.UiThreadHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.pridalio.android.iap.onestore.client.api.OneStoreResult.RESULT_ERROR;
import static com.pridalio.android.iap.onestore.client.api.OneStoreResult.RESULT_NEED_UPDATE;
import static com.pridalio.android.iap.onestore.client.api.OneStoreResult.RESULT_OK;
import static com.pridalio.android.iap.onestore.client.api.OneStoreResult.RESULT_SECURITY_ERROR;
import static com.pridalio.android.iap.onestore.client.api.OneStoreResult.RESULT_SERVICE_DISCONNECTED;
import static com.pridalio.android.iap.onestore.client.api.OneStoreResult.RESULT_SERVICE_UNAVAILABLE;

/**
 * 원스토어 결제 클라이언트를 감싸는 도우미 클래스
 *
 * <p>
 * 원스토어 API 호출 결과는 {@link com.pridalio.android.iap.onestore.client.api.OneStoreResult}로 전달된다.
 *
 * <p>
 * for internal use only.
 */
public class PurchaseClientHelper {
    /**
     * Passed as the first argument of every service call in this class.
     */
    private static final int API_VERSION = 5;
    private static final String TAG = "PurchaseClientHelper";

    private final Context context;
    /**
     * Shared sink for all purchase outcomes, because launchPurchaseFlow takes no listener of its
     * own. It gets the broadcast results from purchaseReceiver and the failures that happen before
     * the purchase screen opens.
     */
    private final PurchaseListener purchaseListener;

    /**
     * Null before startSetup and after dispose, and every operation checks it first. It is written
     * on the UI thread and read on the executor thread, hence volatile.
     */
    @Nullable
    private volatile PurchaseClient service;

    /**
     * Only onConnected sets this to true. onDisconnected, onErrorNeedUpdate, loginReceiver and
     * dispose clear it, and ensureConnected reconnects whenever it is false.
     */
    private volatile boolean connected;
    /**
     * Created lazily by getExecutor and dropped by dispose, so the next async call after a dispose
     * gets a new executor.
     */
    private ExecutorService executor;

    /**
     * Set by launchLoginFlow and used once by loginReceiver, which then clears it.
     */
    @Nullable
    private volatile LoginListener pendingLoginListener;

    /**
     * 로그인 완료 응답 수신을 위한 브로드캐스트 수신자 설정
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        // After a login broadcast, the connection flag is cleared and the client terminated. The
        // next operation's ensureConnected therefore calls connect again. A broadcast without the
        // response code extra is reported as RESULT_ERROR.
        @Override
        public void onReceive(Context context, Intent intent) {
            connected = false;

            if (service != null) {
                service.terminate();
            }

            if (pendingLoginListener != null) {
                int responseCode = intent.getIntExtra("response_code_key", OneStoreResult.RESULT_ERROR.getCode());
                pendingLoginListener.onLoginFinished(OneStoreResult.fromCode(responseCode));
            }

            pendingLoginListener = null;
        }
    };

    /**
     * 결제 완료 응답 수신을 위한 브로드캐스트 수신자 설정
     */
    private final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        // parsePurchase returns null when either extra is missing or the JSON cannot be parsed, so
        // purchaseListener can get a null PurchaseData together with any result code.
        @Override
        public void onReceive(Context context, Intent intent) {
            int responseCode = intent.getIntExtra("response_code_key", OneStoreResult.RESULT_ERROR.getCode());

            PurchaseData purchaseData = ResponseParser.parsePurchase(intent.getStringExtra("response_purchase_data_key"),
                    intent.getStringExtra("response_purchase_signature_key"));

            purchaseListener.onPurchaseResult(OneStoreResult.fromCode(responseCode), purchaseData);
        }
    };

    /**
     * Nothing is connected or registered here; startSetup must run before any other operation.
     */
    public PurchaseClientHelper(@NonNull Context context, @NonNull PurchaseListener purchaseListener) {
        this.context = context;
        this.purchaseListener = purchaseListener;
    }

    /**
     * Reports at most one result through listener: RESULT_OK on connect, RESULT_NEED_UPDATE when
     * the store needs updating, or RESULT_SERVICE_DISCONNECTED at once when there is no client.
     * onDisconnected only clears the flag and never calls listener, so a caller waiting in
     * ensureConnected then relies on its timeout.
     */
    @UiThread
    private void startConnection(@NonNull final ConnectionListener listener) {
        UiThreadHelper.assertOnUiThread();

        // Connect to the service.
        if (service == null) {
            listener.onResult(RESULT_SERVICE_DISCONNECTED);
        } else {
            service.connect(new PurchaseClient.ServiceConnectionListener() {
                @Override
                public void onConnected() {
                    connected = true;
                    listener.onResult(RESULT_OK);
                }

                @Override
                public void onDisconnected() {
                    connected = false;
                }

                @Override
                public void onErrorNeedUpdate() {
                    connected = false;
                    listener.onResult(RESULT_NEED_UPDATE);
                }
            });
        }
    }

    private static void log(String msg) {
    }

    /**
     * Blocks the calling worker thread while the UI thread runs startConnection, and returns at
     * once when already connected. Any non-success outcome is thrown as OneStoreException, so
     * callers can go straight to the service call after it returns.
     */
    @WorkerThread
    private void ensureConnected() throws OneStoreException {
        UiThreadHelper.assertNotOnUiThread();

        if (!connected) {
            // A one-element array lets the anonymous callback store a result, because captured
            // locals must be final.
            final OneStoreResult[] results = {null};
            final Object lock = new Object();

            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startConnection(new ConnectionListener() {
                        @Override
                        public void onResult(@NonNull OneStoreResult connectionResult) {
                            // Writing the result and notifying under the same lock as the waiter
                            // means the result cannot slip in between the null check and the wait.
                            synchronized (lock) {
                                results[0] = connectionResult;
                                lock.notify();
                            }
                        }
                    });
                }
            });

            // Waits up to 3000 ms (3 seconds) for the connection result, unless the callback
            // already gave it.
            synchronized (lock) {
                try {
                    if (results[0] == null) lock.wait(3000); // 3 sec
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // No callback within 3000 ms leaves results[0] null, so the wait is reported as
            // RESULT_ERROR.
            OneStoreResult result = results[0] != null ? results[0] : RESULT_ERROR;

            if (result.isFailure()) {
                throw new OneStoreException(result);
            }
        }
    }

    /**
     * Synchronizing on this means two threads calling for the first time still create only one
     * executor. Its single thread runs tasks one at a time in the order they were submitted, so,
     * for example, a consume queued after a query waits for the query to finish.
     */
    @NonNull
    private ExecutorService getExecutor() {
        ExecutorService current;
        synchronized (this) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            current = executor;
        }
        return current;
    }

    /**
     * 비동기 방식으로 원스토어 결제관련 서비스를 시작합니다.
     *
     * @param listener 서비스 관련 이벤트 응답 콜백 리스너
     */
    @SuppressWarnings("unused")
    @UiThread
    public void startSetup(@NonNull final SetupListener listener) {
        // Brings the helper up in two steps. First it connects; a connection failure goes straight
        // to listener. On success, the billing-support check is queued on the executor, and its
        // result reaches listener on the executor thread.
        log("Starting setup.");
        UiThreadHelper.assertOnUiThread();

        // A second setup first tears down the old client and receivers, so the receivers are never
        // registered twice.
        if (service != null) {
            dispose();
        }

        log("Creating purchase client.");
        service = new PurchaseClient(context);
        // loginReceiver and purchaseReceiver receive only local broadcasts with these two actions.
        IntentFilter loginFilter = new IntentFilter("proxy_one_store_login_activity_response_intent_action");
        LocalBroadcastManager.getInstance(context).registerReceiver(loginReceiver, loginFilter);

        IntentFilter purchaseFilter = new IntentFilter("proxy_one_store_purchase_activity_response_intent_action");
        LocalBroadcastManager.getInstance(context).registerReceiver(purchaseReceiver, purchaseFilter);

        final ResultListener supportedListener = new ResultListener() {
            @Override
            public void onResult(@NonNull OneStoreResult result) {
                listener.onSetupFinished(result);
            }
        };

        startConnection(new ConnectionListener() {
            @Override
            public void onResult(@NonNull OneStoreResult result) {
                if (result.isFailure()) {
                    listener.onSetupFinished(result);
                } else {
                    isBillingSupportedAsync(supportedListener);
                }
            }
        });
    }

    /**
     * 원스토어 과금 지원 여부를 비동기 방식으로 확인합니다.
     *
     * @param listener 과금 지원 가능 여부에 대한 응답을 받을 콜백 리스너
     */
    public void isBillingSupportedAsync(@NonNull final ResultListener listener) {
        // The result stays RESULT_OK unless isBillingSupported throws, in which case the
        // exception's result goes to listener on the executor thread.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                OneStoreResult result = RESULT_OK;

                try {
                    isBillingSupported();
                } catch (OneStoreException e) {
                    result = e.getResult();
                }

                listener.onResult(result);
            }
        };

        getExecutor().execute(task);
    }

    /**
     * 원스토어 과금 지원 여부를 확인합니다.
     *
     * @throws OneStoreException 원스토어 과금을 지원하지 못하거나 과금 지원 여부를 확인하는 과정에서 예외가 발생했을 때 발생
     */
    @WorkerThread
    public void isBillingSupported() throws OneStoreException {
        // Converts a failing service code into OneStoreException and maps RemoteException to
        // RESULT_SERVICE_UNAVAILABLE.
        log("Check billing supported.");
        UiThreadHelper.assertNotOnUiThread();

        if (service == null) {
            throw new OneStoreException(RESULT_SERVICE_DISCONNECTED);
        }

        try {
            ensureConnected();

            OneStoreResult result = OneStoreResult.fromCode(service.isBillingSupported(API_VERSION));
            if (result.isFailure()) {
                throw new OneStoreException(result);
            }
        } catch (RemoteException e) {
            throw new OneStoreException(RESULT_SERVICE_UNAVAILABLE);
        }
    }

    /**
     * 사용자를 로그인합니다.
     *
     * @param activity      호출한 액티비티
     * @param loginListener 로그인 완료 응답을 받을 콜백
     */
    @SuppressWarnings("unused")
    public void launchLoginFlow(@NonNull final Activity activity, @NonNull final LoginListener loginListener) {
        // Runs on the executor because ensureConnected must not block the UI thread. On success,
        // loginListener is not called here: the login result arrives later through loginReceiver.
        // Only failures before the screen opens are reported directly.
        log("Launch login flow.");

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (service == null) {
                    loginListener.onLoginFinished(RESULT_SERVICE_DISCONNECTED);
                } else {
                    OneStoreResult result = RESULT_OK;
                    // Stored before the login screen starts, so that loginReceiver can deliver the
                    // result of the launched login flow however soon it arrives.
                    pendingLoginListener = loginListener;

                    try {
                        ensureConnected();

                        Intent loginIntent = service.getLoginIntent(API_VERSION);

                        // The service's login intent travels inside ProxyLoginActivity's extras
                        // under LOGIN_INTENT_KEY.
                        Intent proxyIntent = new Intent(activity, ProxyLoginActivity.class);
                        proxyIntent.putExtra(ResponseParser.LOGIN_INTENT_KEY, loginIntent);
                        activity.startActivity(proxyIntent);
                    } catch (RemoteException e) {
                        result = RESULT_SERVICE_UNAVAILABLE;
                        loginListener.onLoginFinished(result);
                    } catch (OneStoreException e) {
                        result = e.getResult();
                        loginListener.onLoginFinished(result);
                    }
                }
            }
        };

        getExecutor().execute(task);
    }

    /**
     * 구매한 상품을 비동기 방식으로 조회합니다.
     *
     * @param productType   조회할 구매 상품의 타입(인앱/정기결제)
     * @param queryListener 조회 결과를 전달받기위한 콜백 리스너
     */
    @SuppressWarnings("unused")
    public void queryPurchasesAsync(@NonNull final String productType, @NonNull final PurchasesListener queryListener) {
        // The purchase list stays null whenever the query throws, so a null list comes with a
        // failing result.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                OneStoreResult result = RESULT_OK;
                List<PurchaseData> purchaseList = null;

                try {
                    purchaseList = queryPurchases(productType);
                } catch (OneStoreException e) {
                    result = e.getResult();
                }

                queryListener.onPurchasesResult(result, purchaseList);
            }
        };

        getExecutor().execute(task);
    }

    /**
     * 구매한 상품을 조회합니다.
     *
     * @param productType 조회할 구매 상품의 타입(인앱/정기결제)
     * @return PurchaseData 상품 구매 데이터 리스트
     * @throws OneStoreException 구매한 상품 조회 도중 예외가 발생했을때 발생
     */
    @NonNull
    @WorkerThread
    public List<PurchaseData> queryPurchases(@NonNull String productType) throws OneStoreException {
        // RemoteException becomes RESULT_SERVICE_UNAVAILABLE, NeedUpdateException becomes
        // RESULT_NEED_UPDATE, and the api package's SecurityException becomes
        // RESULT_SECURITY_ERROR. That last one is written fully qualified because the plain name
        // would resolve to java.lang.SecurityException.
        log("Query purchases.");
        UiThreadHelper.assertNotOnUiThread();

        if (service == null) {
            throw new OneStoreException(RESULT_SERVICE_DISCONNECTED);
        }

        try {
            ensureConnected();

            return service.queryPurchases(API_VERSION, productType);
        } catch (RemoteException e) {
            throw new OneStoreException(RESULT_SERVICE_UNAVAILABLE);
        } catch (NeedUpdateException e) {
            throw new OneStoreException(RESULT_NEED_UPDATE);
        } catch (com.pridalio.android.iap.onestore.client.api.SecurityException e) {
            throw new OneStoreException(RESULT_SECURITY_ERROR);
        }
    }

    /**
     * 구매를 시작합니다.
     *
     * @param activity       호출한 액티비티
     * @param purchaseParams 결제한 상품의 정보
     */
    @SuppressWarnings("unused")
    public void launchPurchaseFlow(@NonNull final Activity activity, @NonNull final PurchaseParams purchaseParams) {
        // The purchase outcome reaches purchaseListener through purchaseReceiver. Failures before
        // the purchase screen opens go to the same listener with null data.
        log("Launch purchase flow.");

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (service == null) {
                    purchaseListener.onPurchaseResult(RESULT_SERVICE_DISCONNECTED, null);
                } else {
                    try {
                        ensureConnected();

                        // A null developer payload is sent as "", while the last two arguments are
                        // always "" and false.
                        Intent purchaseIntent = service.getPurchaseIntent(API_VERSION, purchaseParams.getProductId(), purchaseParams.getProductName(),
                                purchaseParams.getProductType(), purchaseParams.getDeveloperPayload() != null ? purchaseParams.getDeveloperPayload() : "", "", false);

                        // The service's purchase intent travels inside ProxyPurchaseActivity's
                        // extras under PURCHASE_INTENT_KEY.
                        Intent proxyIntent = new Intent(activity, ProxyPurchaseActivity.class);
                        proxyIntent.putExtra(ResponseParser.PURCHASE_INTENT_KEY, purchaseIntent);

                        activity.startActivity(proxyIntent);
                    } catch (RemoteException e) {
                        purchaseListener.onPurchaseResult(RESULT_SERVICE_UNAVAILABLE, null);
                    } catch (OneStoreException e) {
                        purchaseListener.onPurchaseResult(e.getResult(), null);
                    }
                }
            }
        };

        getExecutor().execute(task);
    }

    /**
     * 상품 구매를 소비합니다.
     *
     * @param purchaseData 구매한 상품에 대한 데이터
     * @throws OneStoreException 상품 구매를 소비하지 못했을 때 발생
     */
    @WorkerThread
    public void consumePurchase(@NonNull PurchaseData purchaseData) throws OneStoreException {
        // Returns normally only when the service code is not a failure. A failing code is thrown
        // as OneStoreException, and RemoteException becomes RESULT_SERVICE_UNAVAILABLE.
        log("Consume purchase.");
        UiThreadHelper.assertNotOnUiThread();

        if (service == null) {
            throw new OneStoreException(RESULT_SERVICE_DISCONNECTED);
        }

        try {
            ensureConnected();
            OneStoreResult result = OneStoreResult.fromCode(service.consumePurchase(API_VERSION, purchaseData));
            if (result.isFailure()) {
                throw new OneStoreException(result);
            }
        } catch (RemoteException e) {
            throw new OneStoreException(RESULT_SERVICE_UNAVAILABLE);
        }
    }

    /**
     * 상품 구매를 비동기 방식으로 소비합니다.
     *
     * @param purchaseData    구매한 상품에 대한 데이터
     * @param consumeListener 상품 소비 결과를 받을 콜백 리스너
     */
    @SuppressWarnings("unused")
    public void consumePurchaseAsync(@NonNull final PurchaseData purchaseData, @NonNull final ConsumeListener consumeListener) {
        // consumeListener is called on the executor thread with RESULT_OK, or with the result
        // carried by the thrown exception.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                OneStoreResult result = RESULT_OK;

                try {
                    consumePurchase(purchaseData);
                } catch (OneStoreException e) {
                    result = e.getResult();
                }

                consumeListener.onConsumeFinished(result);
            }
        };

        getExecutor().execute(task);
    }

    /**
     * 원스토어 결제 상품 정보를 비동기 방식으로 조회한다.
     *
     * @param request         상품 조회를 위한 요청 데이터
     * @param productListener 상품 조회 결과를 받을 리스너
     */
    @SuppressWarnings("unused")
    public void queryProductDetailsAsync(@NonNull final ProductRequest request, @NonNull final ProductDetailsListener productListener) {
        // The details list stays null when the query throws.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                OneStoreResult result = RESULT_OK;
                List<ProductDetails> skuDetailsList = null;

                try {
                    skuDetailsList = queryProductDetails(request);
                } catch (OneStoreException e) {
                    result = e.getResult();
                }

                productListener.onProductDetailsResult(result, skuDetailsList);
            }
        };

        getExecutor().execute(task);
    }

    /**
     * 원스토어 결제 상품 정보를 조회합니다.
     *
     * @param request 상품 조회를 위한 요청 데이터
     * @return ProductDetails 상품 정보 리스트
     * @throws OneStoreException 상품 정보를 조회하지 못했을 때 발생
     */
    @NonNull
    @WorkerThread
    public List<ProductDetails> queryProductDetails(@NonNull ProductRequest request) throws OneStoreException {
        // Uses the same exception mapping as queryPurchases.
        log("Query product details.");
        UiThreadHelper.assertNotOnUiThread();

        if (service == null) {
            throw new OneStoreException(RESULT_SERVICE_DISCONNECTED);
        }

        try {
            ensureConnected();
            // The request's ids are copied into a new ArrayList before they are passed to the
            // service.
            ArrayList<String> productIds = new ArrayList<String>(request.getProductIds());
            return service.queryProductDetails(API_VERSION, productIds, request.getProductType());
        } catch (RemoteException e) {
            throw new OneStoreException(RESULT_SERVICE_UNAVAILABLE);
        } catch (NeedUpdateException e) {
            throw new OneStoreException(RESULT_NEED_UPDATE);
        } catch (com.pridalio.android.iap.onestore.client.api.SecurityException e) {
            throw new OneStoreException(RESULT_SECURITY_ERROR);
        }
    }

    /**
     * 리소스 사용을 위해 연결된 서비스를 종료합니다.
     */
    @SuppressWarnings("unused")
    @UiThread
    public void dispose() {
        // Receivers are unregistered first, so no late broadcast reaches the listeners.
        // shutdownNow interrupts a running task and drops queued ones, and the listeners of
        // dropped tasks are never called. Clearing service makes later operations report
        // RESULT_SERVICE_DISCONNECTED until startSetup runs again.
        log("Disposing the purchase client.");
        UiThreadHelper.assertOnUiThread();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(purchaseReceiver);

        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        connected = false;
        if (service != null) {
            service.terminate();
        }
        service = null;
    }

    /**
     * Internal callback through which startConnection reports one connection result to startSetup
     * or ensureConnected.
     */
    private interface ConnectionListener {
        void onResult(@NonNull OneStoreResult connectionResult);
    }

    public interface SetupListener {
        void onSetupFinished(@NonNull OneStoreResult result);
    }

    public interface ProductDetailsListener {
        void onProductDetailsResult(@NonNull OneStoreResult result, @Nullable List<ProductDetails> productDetails);
    }

    public interface PurchasesListener {
        void onPurchasesResult(@NonNull OneStoreResult result, @Nullable List<PurchaseData> purchases);
    }

    public interface LoginListener {
        void onLoginFinished(@NonNull OneStoreResult result);
    }

    /**
     * Receives both broadcast purchase results and early launch failures; purchaseData is null for
     * the latter.
     */
    public interface PurchaseListener {
        void onPurchaseResult(@NonNull OneStoreResult result, @Nullable PurchaseData purchaseData);
    }

    public interface ConsumeListener {
        void onConsumeFinished(@NonNull OneStoreResult result);
    }

    /**
     * Used by isBillingSupportedAsync and by the billing check inside startSetup.
     */
    public interface ResultListener {
        void onResult(@NonNull OneStoreResult result);
    }
}
