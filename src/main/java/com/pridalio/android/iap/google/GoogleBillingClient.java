/*
 * Wraps two back ends for one store: a MobillClient that holds the product catalogue and verifies,
 * reserves and tracks purchases on the server, and a BillingClientHelper that talks to the
 * device's in-app billing service to query products and purchases, launch the purchase flow and
 * consume. A caller can read catalogue products through getProducts or getProduct, match them to
 * store details with queryProductDetails and toProductDetails, start a purchase with
 * launchPurchaseFlow, and pass the resulting BillingPurchase to one of the verifyPurchase
 * overloads. Mobill failures are turned into IapException by MobillResultConverter and billing
 * failures by BillingExceptionConverter, so callers see one exception type. The catalogue is
 * cached in cachedProducts and shared across threads. startSetup and dispose assert they are on
 * the UI thread, and the querying methods are marked for worker threads.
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
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapProductFactory;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFactory;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.google.billing.BillingClientHelper;
import com.pridalio.android.iap.google.billing.BillingException;
import com.pridalio.android.iap.google.billing.api.BillingListener;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingProductQuery;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.google.billing.api.PurchaseFlowParams;
import com.pridalio.android.iap.google.converter.BillingExceptionConverter;
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillProductDetails;
import com.pridalio.android.iap.mobill.MobillPurchase;
import com.pridalio.android.iap.mobill.MobillReservation;
import com.pridalio.android.iap.mobill.NonReservedVerificationParams;
import com.pridalio.android.iap.mobill.ReservationParams;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.util.MobillResultConverter;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

class GoogleBillingClient {
    /**
     * Store prices arrive in micro-units, and toPrice divides by this factor, so 1,990,000 micros
     * becomes 1.99.
     */
    private static final long MICROS_PER_UNIT = 1000000;
    /**
     * These are the product types that isSupportedProductType accepts, compared without regard to
     * case.
     */
    private static final String[] SUPPORTED_PRODUCT_TYPES = new String[] {
        "CONSUMABLE",
        "AUTO_RENEWABLE",
        "CONSUMABLE_AUTO_RENEWABLE"
    };

    @NonNull
    private final Context context;
    @NonNull
    private final MobillClient mobillClient;
    @NonNull
    private final BillingClientHelper billingClient;
    /**
     * Catalogue from MobillClient, filled lazily by getProducts. The list itself is safe for
     * single reads, and refreshes also lock on it so that a clear and refill happen as one step.
     */
    @NonNull
    private final List<IapProduct> cachedProducts = new CopyOnWriteArrayList<>();

    GoogleBillingClient(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone,
                        @NonNull BillingListener billingListener) {
        // The application context is kept rather than a possible Activity. It must be assigned
        // before getCountryCode runs below, because that method reads this field.
        this.context = context.getApplicationContext();
        this.mobillClient = new MobillClient.Builder()
                .setAppKey(appKey)
                .setPackageName(context.getPackageName())
                .setStoreCode("GG")
                .setServiceZone(serviceZone)
                .build();
        // The country is read only once, here, so the acceleration setting does not follow later
        // SIM or locale changes. It is enabled for every code except KR and JP, matched without
        // case, so the "ZZ" fallback also enables it.
        String countryCode = getCountryCode();
        if ((!"KR".equalsIgnoreCase(countryCode)) && (!"JP".equalsIgnoreCase(countryCode))) {
            mobillClient.setEnabledAccelerationDomain(true);
        }

        this.billingClient = new BillingClientHelper(context, billingListener);
    }

    static float toPrice(long priceMicros) {
        // Divides at scale 6 with HALF_EVEN. Micros have exactly six decimal places, so the
        // division itself is exact and precision is only lost in the float conversion: 1990000
        // gives 1.990000 and then 1.99f.
        return BigDecimal.valueOf(priceMicros)
                .divide(BigDecimal.valueOf(MICROS_PER_UNIT), 6, RoundingMode.HALF_EVEN).floatValue();
    }

    @NonNull
    static IapProductDetails toProductDetails(@NonNull IapProduct product, @NonNull BillingProductDetails details) {
        // Copies the store-side fields onto the catalogue product. The price is kept both as a
        // float in units and as raw micros.
        return new IapProductDetails.Builder(product)
                .setProductId(details.getProductId())
                .setProductTitle(details.getTitle())
                .setProductDescription(details.getDescription())
                .setPrice(toPrice(details.getPriceMicros()))
                .setPriceAmountMicros(details.getPriceMicros())
                .setPriceCurrencyCode(details.getCurrencyCode())
                .setLocalizedPrice(details.getLocalizedPrice())
                .setSubscriptionPeriod(details.getSubscriptionPeriod())
                .setFreeTrialPeriod(details.getFreeTrialPeriod())
                .build();
    }

    @NonNull
    @WorkerThread
    private List<IapProduct> getProducts(boolean activatedOnly) throws IapException {
        // Always allows the cached catalogue, so getProduct only reaches the server when the cache
        // is empty.
        return getProducts(true, activatedOnly);
    }

    /**
     * Both type checks ignore case, and a plain CONSUMABLE product matches neither of them.
     */
    static boolean isAutoRenewable(@NonNull IapProduct product) {
        return "AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
    }

    static boolean isConsumableAutoRenewable(@NonNull IapProduct product) {
        return "CONSUMABLE_AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
    }

    /**
     * Case is ignored, so "consumable" is accepted, while any type outside the three listed
     * returns false.
     */
    static boolean isSupportedProductType(@NonNull String productType) {
        boolean isSupported = false;
        for (String supportedProductType : SUPPORTED_PRODUCT_TYPES) {
            if (supportedProductType.equalsIgnoreCase(productType)) {
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }

    @NonNull
    static String toIabType(@NonNull String productType) {
        String type;
        // This switch is case-sensitive, so "consumable" falls to the default branch and throws
        // IllegalArgumentException. One-time types map to inapp and both renewable types map to
        // subs.
        switch (productType) {
            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                type = "inapp";
                break;
            case "AUTO_RENEWABLE":
            case "CONSUMABLE_AUTO_RENEWABLE":
                type = "subs";
                break;
            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }

        return type;
    }

    static String[] getSupportedProductTypes() {
        return SUPPORTED_PRODUCT_TYPES;
    }

    @NonNull
    private String getCountryCode() {
        // The SIM country comes first. If it is empty the device locale is used, and if both are
        // empty the code is "ZZ".
        String countryCode = TelephonyInfo.getSimCountryIso(context);

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }

        if (TextUtil.isEmpty(countryCode)) {
            countryCode = "ZZ";
        }

        return countryCode;
    }

    @NonNull
    @WorkerThread
    IapProduct getProduct(@NonNull final String productId, boolean activatedOnly) throws IapException {
        // Matching ignores case and the first match in catalogue order wins. With activatedOnly
        // set, deactivated products are skipped and so are reported as unregistered with code 4.
        for (IapProduct product : getProducts(activatedOnly)) {
            if (productId.equalsIgnoreCase(product.getProductId())) {
                return product;
            }
        }

        throw new IapException(4, "\"" + productId + "\" is the unregistered product ID.");
    }

    @NonNull
    @WorkerThread
    IapPurchase verifyPurchase(@NonNull BillingPurchase billingPurchase, float price,
                                      @NonNull String priceCurrencyCode, @NonNull String userId) throws IapException {
        // Used for purchases made without a prior reservation. The server gets the raw purchase
        // data and signature together with the price, currency, user and current country to verify
        // against.
        NonReservedVerificationParams params = NonReservedVerificationParams.newBuilder()
                .setProductId(billingPurchase.getProductId())
                .setPurchaseData(billingPurchase.getPurchaseData())
                .setPurchaseSignature(billingPurchase.getPurchaseSignature())
                .setPrice(price)
                .setPriceCurrencyCode(priceCurrencyCode)
                .setUserId(userId)
                .setCountryCode(getCountryCode())
                .build();

        try {
            return IapPurchaseFactory.newPurchase(mobillClient.verifyNonReservedPurchase(params));
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    @NonNull
    @WorkerThread
    IapPurchase verifyPurchase(@NonNull BillingPurchase billingPurchase, @NonNull String paymentSequence) throws IapException {
        // Ties the store purchase to the paymentSequence returned by reservePurchase, and sends no
        // price, currency or user.
        ReservedVerificationParams params = ReservedVerificationParams.newBuilder()
                .setProductId(billingPurchase.getProductId())
                .setPaymentSequence(paymentSequence)
                .setPurchaseData(billingPurchase.getPurchaseData())
                .setPurchaseSignature(billingPurchase.getPurchaseSignature()).build();

        try {
            return IapPurchaseFactory.newPurchase(mobillClient.verifyReservedPurchase(params));
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    @NonNull
    @WorkerThread
    IapReservation reservePurchase(@NonNull final String productId, long price,
                                           @NonNull String priceCurrencyCode, @NonNull String userId,
                                           @Nullable String developerPayload, @Nullable Map<String, String> extras) throws IapException {
        try {
            // The price argument is in micros and is converted to units here, so 4990000 becomes
            // 4.99.
            ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(productId)
                    .setPrice(toPrice(price))
                    .setPriceCurrencyCode(priceCurrencyCode)
                    .setUserId(userId)
                    .setCountryCode(getCountryCode())
                    .setDeveloperPayload(developerPayload)
                    .setExtras(extras).build();

            MobillReservation result = mobillClient.reservePurchase(params);
            String paymentSequence = result.getPaymentSequence();
            String accessToken = result.getAccessToken();

            // If either value is empty the method raises code 5 instead of returning a reservation
            // that lacks it.
            if (TextUtil.isEmpty(paymentSequence)) {
                throw new IapException(5, "Payment sequence cannot be null or empty.");
            }

            if (TextUtil.isEmpty(accessToken)) {
                throw new IapException(5, "Access token cannot be null or empty.");
            }

            return IapReservation.newBuilder().setPaymentSequence(paymentSequence).setAccessToken(accessToken).build();
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    @NonNull
    @WorkerThread
    BillingProductDetails queryProductDetails(@NonNull String productType,
                                                     @NonNull final String productId) throws IapException {
        // Queries the store for this single id, then scans the result ignoring case. An empty
        // result or no match throws code 4, the same as an unknown catalogue product.
        for (BillingProductDetails detail : queryBillingProductDetails(productType, Collections.singletonList(productId))) {
            if (productId.equalsIgnoreCase(detail.getProductId())) {
                return detail;
            }
        }

        throw new IapException(4, "\"" + productId + "\" is the unregistered product ID.");
    }

    @NonNull
    @WorkerThread
    List<BillingPurchase> queryBillingPurchases(@NonNull String productType) throws IapException {
        // Billing failures go through BillingExceptionConverter. An interrupt while waiting on the
        // helper becomes code 6 and keeps the exception as its cause.
        try {
            return billingClient.queryPurchases(productType);
        } catch (BillingException e) {
            throw BillingExceptionConverter.convert(e);
        } catch (InterruptedException e) {
            throw new IapException(6,
                    "InterruptedException occurred while querying for purchases.", e);
        }
    }

    @NonNull
    @WorkerThread
    List<BillingProductDetails> queryBillingProductDetails(@NonNull String productType,
                                                                  @NonNull List<String> productIdList) throws IapException {
        BillingProductQuery query = BillingProductQuery.newBuilder()
                .setProductIds(productIdList)
                .setProductType(productType)
                .build();

        try {
            return billingClient.querySkuDetails(query);
        } catch (BillingException e) {
            throw BillingExceptionConverter.convert(e);
        } catch (InterruptedException e) {
            throw new IapException(6,
                    "InterruptedException occurred while querying for skus details.", e);
        }
    }

    @NonNull
    @WorkerThread
    List<IapProduct> getProducts(boolean useCache, boolean activatedOnly) throws IapException {
        // The lock serialises cache refreshes. The filtering below iterates a copy taken under the
        // lock, so a concurrent refresh cannot expose an empty or partial list.
        List<IapProduct> snapshot;
        synchronized (cachedProducts) {
            // A refresh happens when the cache is bypassed or empty, so a catalogue that comes
            // back empty is queried again on every call.
            if (!useCache || cachedProducts.isEmpty()) {
                try {
                    List<MobillProductDetails> productDetails = mobillClient.queryProductDetails(false);
                    // The cache is cleared only after the query succeeds, so a failed refresh
                    // leaves the previous catalogue in place.
                    cachedProducts.clear();

                    for (MobillProductDetails productDetail : productDetails) {
                        cachedProducts.add(IapProductFactory.newProduct(productDetail));
                    }
                } catch (MobillException e) {
                    throw MobillResultConverter.newException(e);
                }
            }
            snapshot = new ArrayList<>(cachedProducts);
        }

        List<IapProduct> products = new ArrayList<>();

        for (IapProduct product : snapshot) {
            // With activatedOnly false every product is returned. Otherwise only products whose
            // isActivated is true are kept.
            if (!activatedOnly || product.isActivated()) {
                products.add(product);
            }
        }

        return products;
    }

    @UiThread
    void dispose() {
        // Fails fast when called off the UI thread, before the billing connection is released.
        UiThreadHelper.assertOnUiThread();
        billingClient.dispose();
    }

    void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapProduct product,
                            @NonNull String userId, @NonNull String iapPayload) throws IapException {
        // Builds the developer payload from the app key, product type, user and iapPayload. Only
        // JSONException inside the try becomes code 5. An IllegalArgumentException from toIabType
        // for an unmapped type is not caught and reaches the caller.
        ReservedPurchasePayload devPayload = PurchaseOwnerResolver.resolve(mobillClient.getAppKey(),
                product.getProductType(), userId, iapPayload);

        try {
            PurchaseFlowParams params = PurchaseFlowParams.newBuilder()
                    .setProductId(product.getProductId())
                    .setProductType(toIabType(product.getProductType()))
                    .setPayload(devPayload.toBase64())
                    .build();

            billingClient.launchPurchaseFlow(activity, params);
        } catch (JSONException e) {
            throw new IapException(5, e.toString(), e);
        }
    }

    @UiThread
    void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        UiThreadHelper.assertOnUiThread();

        this.billingClient.startSetup(new BillingClientHelper.SetupListener() {
            @Override
            public void onSetupFinished(int responseCode) {
                IapResult iapResult = IapResult.newSuccess("Billing setup was successful.");

                // A response code of 0 counts as success. Any other code is mapped to a failure
                // result by BillingExceptionConverter before the listener is called.
                if (responseCode != 0) {
                    iapResult = BillingExceptionConverter.toIapResult(responseCode);
                }

                listener.onSetupFinished(iapResult);
            }
        });
    }

    @NonNull
    Context getContext() {
        return context;
    }

    @NonNull
    @WorkerThread
    List<IapPurchase> getConsumablePurchases(@NonNull String password) throws IapException {
        try {
            List<IapPurchase> purchases = new ArrayList<>();
            // Wraps each server purchase in an IapPurchase. The password is passed to MobillClient
            // unchanged.
            for (MobillPurchase purchase : mobillClient.queryConsumablePurchases(password)) {
                purchases.add(IapPurchaseFactory.newPurchase(purchase));
            }

            return purchases;
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    @WorkerThread
    void changePurchaseStatus(@NonNull String paymentId, @NonNull String status) throws IapException {
        // The paymentId argument is sent as the access token field of the status request.
        ChangeStatusParams mobillParams = ChangeStatusParams.newBuilder()
                .setAccessToken(paymentId)
                .setPurchaseStatus(status)
                .build();

        try {
            mobillClient.changePurchaseStatus(mobillParams);
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    @NonNull
    String getAppKey() {
        return mobillClient.getAppKey();
    }

    @NonNull
    @WorkerThread
    List<IapPurchase> getActivatedPurchases(@NonNull String password) throws IapException {
        try {
            List<IapPurchase> purchases = new ArrayList<>();
            for (MobillPurchase purchase : mobillClient.queryActivatedPurchases(password)) {
                purchases.add(IapPurchaseFactory.newPurchase(purchase));
            }

            return purchases;
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    @NonNull
    String getStoreCode() {
        return mobillClient.getStoreCode();
    }

    @WorkerThread
    void consumePurchase(@NonNull String purchaseToken) throws IapException {
        try {
            // Blocks until the consume call completes. An interrupt becomes code 6, as it does in
            // the query methods.
            billingClient.consumePurchaseSync(purchaseToken);
        } catch (BillingException e) {
            throw BillingExceptionConverter.convert(e);
        } catch (InterruptedException e) {
            throw new IapException(6,
                    "InterruptedException occurred while consuming purchases.", e);
        }
    }

    int getFeatureSupport(String productType) {
        // Returns the helper's raw response code for the given type. PaymentLogger records it for
        // both "inapp" and "subs" in every record.
        return billingClient.getFeatureResponse(productType);
    }

    @NonNull
    String getPackageName() {
        return mobillClient.getPackageName();
    }

    @NonNull
    ServiceZone getServiceZone() {
        return mobillClient.getServiceZone();
    }
}
