/*
 * Carries out each billing operation against the remote API in both blocking and callback form.
 * Every blocking method follows one path: resolve the base URL from the service zone and
 * acceleration flag, build the matching request object, log it, send it through executeRequest,
 * which turns the HTTP body into a typed response by reflection, log the response, turn a failure
 * result into MobillException, and return the parsed data. Each Async variant queues its blocking
 * twin on one shared single-thread executor and hands the outcome to a listener. Errors surface as
 * MobillException carrying a numeric code.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.http.DefaultHttpResponse;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

class MobillClientImpl implements MobillClient {

    /**
     * Log tag used for every request and response dump below.
     */
    private static final String TAG = "MobillClient";

    private final String appKey;

    private final String packageName;

    private final ServiceZone serviceZone;

    /**
     * Single worker thread: all Async calls run here one at a time in submission order, so a slow
     * request delays every later one, and listeners are called on this thread rather than the
     * caller's.
     */
    private final ExecutorService executor;

    private final String storeCode;

    /**
     * Read by resolveUrl when each request is built, so a change applies only to requests started
     * afterwards; it starts false and only affects zones other than ALPHA and BETA.
     */
    private boolean enabledAccelerationDomain;

    MobillClientImpl(@NonNull String appKey, @NonNull String storeCode,
                     @NonNull String packageName, @NonNull ServiceZone serviceZone) {
        this.appKey = appKey;
        this.packageName = packageName;
        this.storeCode = storeCode;
        this.serviceZone = serviceZone;
        // Each client gets its own worker thread, so separate instances do not queue behind each
        // other.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Sends a request and builds a response of the given class from the raw body; the class must
     * declare a constructor taking one String, since that constructor is found and invoked by
     * reflection.
     */
    @NonNull
    private <T extends MobillResponse> T executeRequest(@NonNull HttpRequest request,
                                                        @NonNull Class<T> responseClazz)
            throws MobillException {
        try {
            DefaultHttpResponse response = HttpClient.execute(request, DefaultHttpResponse.class);
            // A non-successful HTTP status becomes MobillException carrying the response's code
            // and message, before any body parsing is attempted.
            if (!response.isSuccessful()) {
                throw new MobillException(response.getCode(), response.getMessage());
            }
            try {
                // Any failure here, including a missing constructor or a JSONException thrown
                // inside it, becomes code 9 with the thrown exception as cause.
                return responseClazz.getDeclaredConstructor(String.class)
                        .newInstance(response.getBody());
            } catch (Exception e) {
                throw new MobillException(9, e.toString(), e);
            }
        } catch (IOException e) {
            // I/O failures while sending the request map to code 1.
            throw new MobillException(1, e.toString(), e);
        }
    }

    /**
     * Recomputes the base URL on every call from the fixed zone and the current flag value.
     */
    private URL resolveUrl() throws MalformedURLException {
        return ApiUrls.getUrl(serviceZone, enabledAccelerationDomain);
    }


    /**
     * Only queues the task; it returns before the request runs.
     */
    private void runAsync(@NonNull Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Blocking call meant for a worker thread; returns normally only when both the HTTP status and
     * the result in the body indicate success.
     */
    @WorkerThread
    @Override
    public void changePurchaseStatus(@NonNull ChangeStatusParams params) throws MobillException {
        try {
            URL url = resolveUrl();
            ChangeStatusRequest request = new ChangeStatusRequest(url, appKey,
                    params);
            // The request is rendered with two-space indentation and logged before it is sent, so
            // a request that fails to send is still logged.
            MobillLog.d(TAG, "Request to change purchase status: "
                    + request.toJsonString(2));
            ChangePurchaseStatusResponse response = executeRequest(request,
                    ChangePurchaseStatusResponse.class);
            // Logged only after executeRequest returns, so HTTP and parsing failures skip this
            // line.
            MobillLog.d(TAG, "Response to change purchase status: "
                    + response.toJsonString(2));
            // The HTTP call succeeded but the body reports failure: its result code and message
            // become the exception, and a trace error in the body, when present, is attached as
            // the cause; otherwise the cause is null.
            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.traceErrorCode(),
                            response.traceErrorMessage());
                }
                throw new MobillException(response.resultCode(), response.resultMessage(),
                        cause);
            }
        } catch (MalformedURLException e) {
            // An invalid URL or a request body that cannot be built both map to code 9, the same
            // code used for unparsable responses.
            throw new MobillException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new MobillException(9, e.toString(), e);
        }
    }

    /**
     * Runs changePurchaseStatus on the executor and reports only a result, since the blocking call
     * returns nothing.
     */
    @Override
    public void changePurchaseStatusAsync(@NonNull final ChangeStatusParams params,
                                          @NonNull final ChangeStatusFinishedListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Code 0 with a success message is the default; it is replaced by the exception's
                // result if the call throws MobillException.
                MobillResult result = new MobillResult(0,
                        "Purchase status change was successful.");
                try {
                    changePurchaseStatus(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                // Called on the executor thread after either success or MobillException.
                listener.onChangeStatusFinished(result);
            }
        });
    }

    /**
     * Same pipeline as changePurchaseStatus with a consume request; success is signalled only by
     * returning without an exception.
     */
    @WorkerThread
    @Override
    public void consumePurchase(@NonNull ConsumptionParams params) throws MobillException {
        try {
            URL url = resolveUrl();
            ConsumeRequest request = new ConsumeRequest(url, appKey, params);
            MobillLog.d(TAG, "Request to consume purchase: "
                    + request.toJsonString(2));
            ConsumePurchaseResponse response = executeRequest(request,
                    ConsumePurchaseResponse.class);
            MobillLog.d(TAG, "Response to consume purchase: "
                    + response.toJsonString(2));
            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.traceErrorCode(),
                            response.traceErrorMessage());
                }
                throw new MobillException(response.resultCode(), response.resultMessage(),
                        cause);
            }
        } catch (MalformedURLException e) {
            throw new MobillException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new MobillException(9, e.toString(), e);
        }
    }

    /**
     * Queues consumePurchase and passes its result, default code 0 or the exception's result, to
     * the listener on the executor thread.
     */
    @Override
    public void consumePurchaseAsync(@NonNull final ConsumptionParams params,
                                     @NonNull final ConsumeResponseListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = new MobillResult(0,
                        "Purchase consumption was successful.");
                try {
                    consumePurchase(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onConsumeResponse(result);
            }
        });
    }

    @NonNull
    @Override
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    @Override
    public String getPackageName() {
        return packageName;
    }

    @NonNull
    @Override
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @NonNull
    @Override
    public String getStoreCode() {
        return storeCode;
    }

    @Override
    public boolean isEnabledAccelerationDomain() {
        return enabledAccelerationDomain;
    }

    /**
     * Returns the purchases parsed from the result array of a successful reply; a reply without a
     * valid result array throws JSONException, which becomes code 9.
     */
    @WorkerThread
    @NonNull
    @Override
    public List<MobillPurchase> queryActivatedPurchases(@NonNull String userKey)
            throws MobillException {
        try {
            URL url = resolveUrl();
            ActivePurchasesRequest request = new ActivePurchasesRequest(url, appKey, userKey);
            MobillLog.d(TAG, "Request to query activated purchases: "
                    + request.toJsonString(2));
            ActivePurchasesResponse response = executeRequest(request,
                    ActivePurchasesResponse.class);
            MobillLog.d(TAG, "Response to query activated purchases: "
                    + response.toJsonString(2));
            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.traceErrorCode(),
                            response.traceErrorMessage());
                }
                throw new MobillException(response.resultCode(), response.resultMessage(),
                        cause);
            }
            // Parsed only after the failure check, so a failure reply never reaches getPurchases.
            return response.getPurchases();
        } catch (MalformedURLException e) {
            throw new MobillException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new MobillException(9, e.toString(), e);
        }
    }

    /**
     * On MobillException the listener receives the exception's result and a null list, so
     * listeners must check the result before using the list.
     */
    @Override
    public void queryActivatedPurchasesAsync(@NonNull final String userKey,
                                             @NonNull final PurchasesResponseListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = new MobillResult(0,
                        "Activated purchases query was successful.");
                List<MobillPurchase> purchases = null;
                try {
                    purchases = queryActivatedPurchases(userKey);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onPurchasesResponse(result, purchases);
            }
        });
    }

    /**
     * Like queryActivatedPurchases, but the request body also carries the configured store code.
     */
    @NonNull
    @WorkerThread
    @Override
    public List<MobillPurchase> queryConsumablePurchases(@NonNull String userKey)
            throws MobillException {
        try {
            URL url = resolveUrl();
            ConsumablePurchasesRequest request =
                    new ConsumablePurchasesRequest(url, appKey, storeCode, userKey);

            MobillLog.d(TAG, "Request to query consumable purchases: "
                    + request.toJsonString(2));

            ConsumablePurchasesResponse response =
                    executeRequest(request, ConsumablePurchasesResponse.class);

            MobillLog.d(TAG, "Response to query consumable purchases: "
                    + response.toJsonString(2));

            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.traceErrorCode(),
                            response.traceErrorMessage());
                }

                throw new MobillException(response.resultCode(), response.resultMessage(),
                        cause);
            }
            return response.getPurchases();
        } catch (MalformedURLException e) {
            throw new MobillException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new MobillException(9, e.toString(), e);
        }
    }

    /**
     * Same contract as the activated-purchases variant: a null list accompanies any failure
     * result.
     */
    @Override
    public void queryConsumablePurchasesAsync(@NonNull final String userKey,
                                              @NonNull final PurchasesResponseListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = new MobillResult(0,
                        "Consumable purchases query was successful.");
                List<MobillPurchase> purchases = null;
                try {
                    purchases = queryConsumablePurchases(userKey);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onPurchasesResponse(result, purchases);
            }
        });
    }

    /**
     * After the usual failure check, two extra checks on the parsed result can reject a reply the
     * server marked successful.
     */
    @WorkerThread
    @NonNull
    @Override
    public List<MobillProductDetails> queryProductDetails(boolean isTest) throws MobillException {
        try {
            URL url = resolveUrl();
            ProductDetailsRequest request =
                    new ProductDetailsRequest(url, appKey, storeCode, isTest);

            MobillLog.d(TAG, "Request to query product details: "
                    + request.toJsonString(2));

            ProductDetailsResponse response = executeRequest(request, ProductDetailsResponse.class);

            MobillLog.d(TAG, "Response to query product details: "
                    + response.toJsonString(2));

            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.traceErrorCode(),
                            response.traceErrorMessage());
                }

                throw new MobillException(response.resultCode(), response.resultMessage(),
                        cause);
            }

            QueryProductDetailsResult productDetailsList = response.getResult();

            // An app flagged as not in use fails with code 8 even though the request succeeded.
            if (!productDetailsList.isUsing()) {
                throw new MobillException(8,
                        "This app is disabled.");
            } else if (!"REDBEANCC".equalsIgnoreCase(storeCode)
                    && !packageName.equalsIgnoreCase(productDetailsList.getAppId())) {
                // For any store code other than REDBEANCC (compared ignoring case) the returned
                // app id must match this client's package name ignoring case, else code 9; with
                // that store code a mismatched app id is still accepted.
                throw new MobillException(9,
                        "The package name is invalid.");
            }
            return productDetailsList.getProductDetails();
        } catch (MalformedURLException e) {
            throw new MobillException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new MobillException(9, e.toString(), e);
        }
    }

    /**
     * The product-details list passed to the listener is null whenever the result carries a
     * failure.
     */
    @Override
    public void queryProductDetailsAsync(@NonNull final ProductDetailsResponseListener listener,
                                         final boolean isTest) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = new MobillResult(0,
                        "Product details query was successful.");
                List<MobillProductDetails> productDetailsList = null;
                try {
                    productDetailsList = queryProductDetails(isTest);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onProductDetailsResponse(result, productDetailsList);
            }
        });
    }

    /**
     * Sends a reservation for the configured store and returns the reservation parsed from a
     * successful reply; failures follow the shared pipeline.
     */
    @NonNull
    @Override
    public MobillReservation reservePurchase(@NonNull ReservationParams params)
            throws MobillException {
        try {
            URL url = resolveUrl();
            ReserveRequest request =
                    new ReserveRequest(url, appKey, storeCode, params);

            MobillLog.d(TAG, "Request to reserve purchase: "
                    + request.toJsonString(2));

            ReservationResponse response = executeRequest(request,
                    ReservationResponse.class);

            MobillLog.d(TAG, "Response to reserve purchase: "
                    + response.toJsonString(2));

            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.traceErrorCode(),
                            response.traceErrorMessage());
                }

                throw new MobillException(response.resultCode(), response.resultMessage(),
                        cause);
            }
            return response.getReservation();
        } catch (MalformedURLException e) {
            throw new MobillException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new MobillException(9, e.toString(), e);
        }
    }

    /**
     * Delivers the reservation, or null on failure, with its result to the listener on the
     * executor thread.
     */
    @Override
    public void reservePurchaseAsync(@NonNull final ReservationParams params,
                                     @NonNull final OnReserveFinishedListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = new MobillResult(0,
                        "Purchase reservation was successfully received.");
                MobillReservation mobillReservation = null;
                try {
                    mobillReservation = reservePurchase(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onReserveFinished(result, mobillReservation);
            }
        });
    }

    /**
     * Affects only requests whose URL is resolved after this call, including Async tasks already
     * queued but not yet started.
     */
    @Override
    public void setEnabledAccelerationDomain(boolean enabledAccelerationDomain) {
        this.enabledAccelerationDomain = enabledAccelerationDomain;
    }

    /**
     * Verifies a purchase that had no reservation; the store code becomes part of the request
     * path, and the verified purchase is read from a successful reply.
     */
    @NonNull
    @WorkerThread
    @Override
    public MobillPurchase verifyNonReservedPurchase(@NonNull NonReservedVerificationParams params)
            throws MobillException {
        try {
            URL url = resolveUrl();
            VerifyNonReservedRequest request =
                    new VerifyNonReservedRequest(url, appKey, storeCode, params);

            MobillLog.d(TAG, "Request to Verify purchase: "
                    + request.toJsonString(2));

            VerifyPurchaseResponse response = executeRequest(request, VerifyPurchaseResponse.class);

            MobillLog.d(TAG, "Response to verify purchase: "
                    + response.toJsonString(2));

            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.traceErrorCode(),
                            response.traceErrorMessage());
                }

                throw new MobillException(response.resultCode(), response.resultMessage(),
                        cause);
            }
            return response.getPurchase();
        } catch (MalformedURLException e) {
            throw new MobillException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new MobillException(9, e.toString(), e);
        }
    }

    /**
     * On failure the listener gets a null purchase with the exception's result.
     */
    @Override
    public void verifyNonReservedPurchaseAsync(@NonNull final NonReservedVerificationParams params,
                                               @NonNull final VerifyResponseListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = new MobillResult(0,
                        "Purchase verification was successful.");
                MobillPurchase purchase = null;
                try {
                    purchase = verifyNonReservedPurchase(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onVerifyResponse(result, purchase);
            }
        });
    }

    /**
     * Verifies a purchase made after a reservation; it differs from the non-reserved path only in
     * the request type, and both parse into the same response class.
     */
    @NonNull
    @WorkerThread
    @Override
    public MobillPurchase verifyReservedPurchase(@NonNull ReservedVerificationParams params)
            throws MobillException {
        try {
            URL url = resolveUrl();
            VerifyRequest request =
                    new VerifyRequest(url, appKey, storeCode, params);

            MobillLog.d(TAG, "Request to Verify purchase: "
                    + request.toJsonString(2));

            VerifyPurchaseResponse response = executeRequest(request, VerifyPurchaseResponse.class);

            MobillLog.d(TAG, "Response to verify purchase: "
                    + response.toJsonString(2));

            if (response.isFailure()) {
                MobillTraceException cause = null;
                if (response.hasTraceError()) {
                    cause = new MobillTraceException(response.traceErrorCode(),
                            response.traceErrorMessage());
                }

                throw new MobillException(response.resultCode(), response.resultMessage(),
                        cause);
            }
            return response.getPurchase();
        } catch (MalformedURLException e) {
            throw new MobillException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new MobillException(9, e.toString(), e);
        }
    }

    /**
     * Shares VerifyResponseListener with the non-reserved variant, so the listener cannot tell the
     * two apart from the callback alone.
     */
    @Override
    public void verifyReservedPurchaseAsync(@NonNull final ReservedVerificationParams params,
                                            @NonNull final VerifyResponseListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = new MobillResult(0,
                        "Purchase verification was successful.");
                MobillPurchase purchase = null;
                try {
                    purchase = verifyReservedPurchase(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }

                listener.onVerifyResponse(result, purchase);
            }
        });
    }

}
