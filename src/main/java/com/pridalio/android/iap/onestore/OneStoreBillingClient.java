/*
 * Connects the app's in-app purchase layer to a store purchase client (oneStoreClient) and a
 * billing server client (mobillClient), and converts results between their types and the Iap*
 * types. The product catalogue comes from the billing server and is cached in products. Store-side
 * product details are combined with a cached IapProduct to give IapProductDetails priced in KRW.
 * Purchases may be reserved on the server, launched through the store with an encoded payload,
 * verified on the server with the store's purchase data and signature, then consumed or given a
 * new status. Errors from either client are turned into IapException; setup and disconnect assert
 * the UI thread.
 */
package com.pridalio.android.iap.onestore;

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
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillProductDetails;
import com.pridalio.android.iap.mobill.MobillPurchase;
import com.pridalio.android.iap.mobill.MobillReservation;
import com.pridalio.android.iap.mobill.NonReservedVerificationParams;
import com.pridalio.android.iap.mobill.ReservationParams;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.onestore.client.api.OneStoreException;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.client.api.ProductDetails;
import com.pridalio.android.iap.onestore.client.api.PurchaseData;
import com.pridalio.android.iap.onestore.client.ProductRequest;
import com.pridalio.android.iap.onestore.client.PurchaseClientHelper;
import com.pridalio.android.iap.onestore.client.PurchaseParams;
import com.pridalio.android.iap.onestore.util.ResultConverter;
import com.pridalio.android.iap.util.MobillResultConverter;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * Both clients are built once in the constructor and kept for the object's life, so every server
 * call uses the same app key, package name and service zone.
 */
class OneStoreBillingClient {

    private static final float ZERO_PRICE = 0.0f;
    private static final String CURRENCY_CODE = "KRW";
    /**
     * Scale used by toMicros to express a price in millionths of a unit.
     */
    private static final long MICROS_PER_UNIT = 1000000; // 1_000_000
    /**
     * getConsumableTypes returns this array itself, not a copy.
     */
    private static final String[] CONSUMABLE_TYPES = new String[]{"CONSUMABLE"};

    /**
     * A product cache filled by loadProducts. Readers take a snapshot of it while holding the lock.
     */
    private final List<IapProduct> products = new CopyOnWriteArrayList<>();

    private final Context appContext;
    private final String appKey;
    private final MobillClient mobillClient;
    private final PurchaseClientHelper oneStoreClient;

    /**
     * Keeps only the application context, which getCountryCode also reads, while the store helper
     * receives the context exactly as passed in.
     */
    OneStoreBillingClient(@NonNull Context context, @NonNull String appKey,
                          @NonNull ServiceZone serviceZone,
                          @NonNull PurchaseClientHelper.PurchaseListener iapPurchaseListener) {
        appContext = context.getApplicationContext();
        this.appKey = appKey;
        mobillClient = new MobillClient.Builder()
            .setAppKey(this.appKey)
            .setPackageName(context.getPackageName())
            .setStoreCode("ONESTORE")
            .setServiceZone(serviceZone)
            .build();
        // The country is resolved once, at construction; the acceleration domain is turned on for
        // any other result, including the "ZZ" fallback.
        final String countryCode = getCountryCode();
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            mobillClient.setEnabledAccelerationDomain(true);
        }
        oneStoreClient = new PurchaseClientHelper(context, iapPurchaseListener);
    }

    /**
     * Formats with the default locale's currency pattern but forces KRW as the currency, allowing
     * up to five fraction digits, so symbol placement and separators follow the device locale.
     */
    @NonNull
    private static String formatPrice(float price) {
        final String formattedPrice;
        final Currency currency = Currency.getInstance(CURRENCY_CODE);
        // Falls back to the plain float text, such as "1100.0", when no currency is returned.
        if (currency == null) {
            formattedPrice = String.valueOf(price);
        } else {
            final NumberFormat nf = NumberFormat.getCurrencyInstance();
            nf.setMaximumFractionDigits(5);
            nf.setCurrency(currency);
            formattedPrice = nf.format(price);
        }
        return formattedPrice;
    }

    /**
     * Always passes cache=true, so it only hits the server when the cache is empty.
     */
    @NonNull
    @WorkerThread
    private List<IapProduct> getProducts(boolean activatedOnly) throws IapException {
        return loadProducts(true, activatedOnly);
    }

    /**
     * The title comes from the store details, then from the cached product, then the empty string.
     * The price must parse to a positive value, so a missing or unparseable price, which
     * parsePrice turns into 0, fails with code 5. For example, "1100" gives a price of 1100.0 and
     * 1,100,000,000 micros.
     */
    @NonNull
    static IapProductDetails toProductDetails(@NonNull IapProduct product,
                                              @NonNull ProductDetails productDetails)
        throws IapException {
        final String name = (productDetails.getTitle() != null) ? productDetails.getTitle()
            : (product.getProductTitle() != null) ? product.getProductTitle() : "";
        final float price = parsePrice(productDetails.getPrice());
        if (price <= ZERO_PRICE) {
            throw new IapException(5, "Price can not be less than zero.");
        }
        return new IapProductDetails.Builder(product)
            .setProductId(productDetails.getProductId())
            .setProductTitle(name)
            .setPrice(price)
            .setPriceAmountMicros(toMicros(price))
            .setPriceCurrencyCode(CURRENCY_CODE)
            .setLocalizedPrice(formatPrice(price))
            .build();
    }

    /**
     * The float product is cast to long, which drops any fraction, and float precision limits
     * exactness for large prices.
     */
    private static long toMicros(float price) {
        return (long) (price * MICROS_PER_UNIT);
    }

    /**
     * Matching ignores case, so "consumable" counts, unlike toStoreProductType, which compares
     * exactly.
     */
    static boolean isConsumableType(@NonNull String productType) {
        boolean consumable = false;
        for (String type : CONSUMABLE_TYPES) {
            if (type.equalsIgnoreCase(productType)) {
                consumable = true;
                break;
            }
        }
        return consumable;
    }

    @NonNull
    static String toStoreProductType(@NonNull String productType) {
        final String storeProductType;
        switch (productType) {
            case "CONSUMABLE":
                storeProductType = "inapp";
                break;
            case "NON_CONSUMABLE":
                storeProductType = "inapp";
                break;
            case "AUTO_RENEWABLE":
                storeProductType = "auto";
                break;
            case "NON_RENEWABLE":
                storeProductType = "inapp";
                break;
            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
        return storeProductType;
    }

    /**
     * Returns 0 for null, empty or non-numeric text, so callers cannot tell a failed parse from a
     * real zero.
     */
    static float parsePrice(@Nullable String priceString) {
        float price = 0f;
        if (!TextUtil.isEmpty(priceString)) {
            try {
                price = Float.parseFloat(priceString);
            } catch (NumberFormatException ignore) {
            }
        }
        return price;
    }

    static String[] getConsumableTypes() {
        return CONSUMABLE_TYPES;
    }

    /**
     * Tries the SIM country first, then the locale's country, and finally the literal "ZZ", so the
     * result is never empty.
     */
    @NonNull
    private String getCountryCode() {
        String countryCode = TelephonyInfo.getSimCountryIso(appContext);
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }
        if (TextUtil.isEmpty(countryCode)) {
            countryCode = "ZZ";
        }
        return countryCode;
    }

    /**
     * Searches the cached catalogue for the first product whose ID matches ignoring case, and
     * throws code 4 when none does. A product that is deactivated is not found when activatedOnly
     * is true.
     */
    @NonNull
    @WorkerThread
    IapProduct getProduct(@NonNull String productId, boolean activatedOnly) throws IapException {
        for (IapProduct product : getProducts(activatedOnly)) {
            if (productId.equalsIgnoreCase(product.getProductId())) {
                return product;
            }
        }
        throw new IapException(4, "\"" + productId +
            "\" is the unregistered product ID.");
    }

    /**
     * Verification without a prior reservation sends the paid amount in KRW, the user ID and the
     * current country along with the store's purchase data and signature.
     */
    @NonNull
    @WorkerThread
    IapPurchase verifyPurchase(@NonNull PurchaseData purchaseData, float purchaseAmount, @NonNull String userId)
        throws IapException {
        final NonReservedVerificationParams params = NonReservedVerificationParams.newBuilder()
            .setProductId(purchaseData.getProductId())
            .setPurchaseData(purchaseData.getPurchaseData())
            .setPurchaseSignature(purchaseData.getPurchaseSignature())
            .setPrice(purchaseAmount)
            .setPriceCurrencyCode(CURRENCY_CODE)
            .setUserId(userId)
            .setCountryCode(getCountryCode())
            .build();
        try {
            return IapPurchaseFactory.newPurchase(mobillClient.verifyNonReservedPurchase(params));
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    /**
     * The payment sequence is the one returned by reservePurchase and links this verification to
     * that reservation.
     */
    @NonNull
    @WorkerThread
    IapPurchase verifyReservedPurchase(@NonNull PurchaseData purchaseData, @NonNull String paymentSequence)
        throws IapException {
        final ReservedVerificationParams params =  ReservedVerificationParams.newBuilder()
                .setProductId(purchaseData.getProductId())
                .setPaymentSequence(paymentSequence)
                .setPurchaseData(purchaseData.getPurchaseData())
                .setPurchaseSignature(purchaseData.getPurchaseSignature())
                .build();
        try {
            return IapPurchaseFactory.newPurchase(mobillClient.verifyReservedPurchase(params));
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    /**
     * Both the payment sequence and the access token must be non-empty. The IapException thrown
     * for an empty one is not a MobillException, so it passes through the catch unchanged with
     * code 5.
     */
    @NonNull
    @WorkerThread
    IapReservation reservePurchase(@NonNull String productId, float purchaseAmount, @NonNull String userId,
                                   @Nullable String developerPayload, @Nullable Map<String, String> extras)
        throws IapException {
        try {
            final ReservationParams params = ReservationParams.newBuilder()
                .setProductId(productId)
                .setPrice(purchaseAmount)
                .setPriceCurrencyCode(CURRENCY_CODE)
                .setUserId(userId)
                .setCountryCode(getCountryCode())
                .setDeveloperPayload(developerPayload)
                .setExtras(extras)
                .build();
            final MobillReservation result = mobillClient.reservePurchase(params);
            final String paymentSequence = result.getPaymentSequence();
            final String accessToken = result.getAccessToken();
            if (TextUtil.isEmpty(paymentSequence)) {
                throw new IapException(5, "Payment sequence cannot be null or empty.");
            }
            if (TextUtil.isEmpty(accessToken)) {
                throw new IapException(5, "Access token cannot be null or empty.");
            }
            return IapReservation.newBuilder()
                .setPaymentSequence(paymentSequence)
                .setAccessToken(accessToken)
                .build();
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    /**
     * Queries the store for this one ID, then still matches ignoring case, and throws code 4 if
     * the store returns nothing that matches.
     */
    @NonNull
    @WorkerThread
    ProductDetails getOneStoreProduct(@NonNull final String productType, @NonNull final String productId)
        throws IapException {
        for (ProductDetails product : queryProductDetails(productType, Collections.singletonList(productId))) {
            if (productId.equalsIgnoreCase(product.getProductId())) {
                return product;
            }
        }
        throw new IapException(4,
            "\"" + productId + "\" is the unregistered product ID.");
    }

    /**
     * Store failures come back as IapException through ResultConverter.
     */
    @NonNull
    @WorkerThread
    List<PurchaseData> queryPurchases(@NonNull String productType) throws IapException {
        try {
            return oneStoreClient.queryPurchases(productType);
        } catch (OneStoreException e) {
            throw ResultConverter.toIapException(e);
        }
    }

    /**
     * Asks the store for details of the given IDs under one product type.
     */
    @NonNull
    @WorkerThread
    List<ProductDetails> queryProductDetails(@NonNull String productType, @NonNull List<String> productIds)
        throws IapException {
        final ProductRequest request = ProductRequest.builder()
            .setProductIds(productIds)
            .setProductType(productType)
            .build();
        try {
            return oneStoreClient.queryProductDetails(request);
        } catch (OneStoreException e) {
            throw ResultConverter.toIapException(e);
        }
    }

    /**
     * With cache false, or an empty cache, the catalogue is fetched again while holding the lock,
     * so concurrent callers wait rather than fetch twice. The cache is cleared only after the
     * server call returns, so a failed fetch keeps the previous contents. An empty server list
     * leaves the cache empty, and the next cached call fetches again.
     */
    @NonNull
    @WorkerThread
    List<IapProduct> loadProducts(boolean cache, boolean returnActivatedOnly) throws IapException {
        final List<IapProduct> snapshot;
        synchronized (products) {
            if (!cache || products.isEmpty()) {
                try {
                    final List<MobillProductDetails> detailsArray = mobillClient.queryProductDetails(false);
                    products.clear();
                    for (MobillProductDetails details : detailsArray) {
                        products.add(IapProductFactory.newProduct(details));
                    }
                } catch (MobillException e) {
                    throw MobillResultConverter.newException(e);
                }
            }
            // Filtering works on this copy outside the lock, so a later refresh does not change
            // the list being returned.
            snapshot = new ArrayList<>(products);
        }
        final List<IapProduct> results = new ArrayList<>();
        for (IapProduct product : snapshot) {
            // With returnActivatedOnly set, inactive products are skipped; otherwise every cached
            // product is returned in cache order.
            if (returnActivatedOnly && !product.isActivated()) {
                continue;
            }
            results.add(product);
        }
        return results;
    }

    /**
     * Fails the assertion when called off the UI thread before releasing the store helper.
     */
    @UiThread
    void disconnect() {
        UiThreadHelper.assertOnUiThread();
        oneStoreClient.dispose();
    }

    /**
     * The developer payload sent to the store wraps the app key, product type, user ID and caller
     * payload, encoded with toBase64. A JSON encoding failure becomes code 5, while an unsupported
     * product type throws IllegalArgumentException from toStoreProductType, which is not caught
     * here.
     */
    void launchPurchaseFlow(@NonNull Activity activity,
                            @NonNull IapProductDetails iapProduct,
                            @NonNull String userId, @NonNull String developerPayload)
        throws IapException {
        // A null title is sent as an empty product name.
        final String productName = (iapProduct.getProductTitle() != null) ? iapProduct.getProductTitle() : "";
        final ReservedPurchasePayload payload = PurchasePayloadFactory.ofReserved(this.appKey,
            iapProduct.getProductType(), userId, developerPayload);
        try {
            final PurchaseParams purchaseParams = PurchaseParams.newBuilder()
                .setProductId(iapProduct.getProductId())
                .setProductName(productName)
                .setProductType(toStoreProductType(iapProduct.getProductType()))
                .setDeveloperPayload(payload.toBase64())
                .build();
            oneStoreClient.launchPurchaseFlow(activity, purchaseParams);
        } catch (JSONException e) {
            throw new IapException(5, e.toString(), e);
        }
    }

    /**
     * Receives the outcome of launchOneStoreFlow.
     */
    public interface ResultListener {

        void onResult(@NonNull IapResult result);
    }

    /**
     * Starts the store's login flow and reports success as IapResult.newSuccess(); any other
     * result is converted by ResultConverter before it reaches the listener.
     */
    public void launchOneStoreFlow(@NonNull Activity activity, @NonNull final ResultListener listener) {
        oneStoreClient.launchLoginFlow(activity, new PurchaseClientHelper.LoginListener() {
            @Override
            public void onLoginFinished(@NonNull OneStoreResult result) {
                if (result.isSuccess()) {
                    listener.onResult(IapResult.newSuccess());
                } else {
                    final IapResult iapResult = ResultConverter.fromResult(result);
                    listener.onResult(iapResult);
                }
            }
        });
    }

    /**
     * Must be called on the UI thread. Every setup result, success or not, is converted and passed
     * to the listener.
     */
    @UiThread
    void setup(@NonNull final IapService.SetupFinishedListener setupListener) {
        UiThreadHelper.assertOnUiThread();
        oneStoreClient.startSetup(new PurchaseClientHelper.SetupListener() {
            @Override
            public void onSetupFinished(@NonNull OneStoreResult result) {
                final IapResult iapResult = ResultConverter.fromResult(result);
                setupListener.onSetupFinished(iapResult);
            }
        });
    }

    /**
     * Asks the store to consume the given purchase, for example after it has been verified.
     */
    @WorkerThread
    void consumePurchase(@NonNull PurchaseData purchaseData) throws IapException {
        try {
            oneStoreClient.consumePurchase(purchaseData);
        } catch (OneStoreException e) {
            throw ResultConverter.toIapException(e);
        }
    }

    /**
     * Builds one IapPurchase for each purchase the server returns for this product type, keeping
     * the server's order.
     */
    @NonNull
    @WorkerThread
    List<IapPurchase> queryConsumablePurchases(@NonNull String productType) throws IapException {
        try {
            final List<IapPurchase> results = new ArrayList<>();
            final List<MobillPurchase> purchases = mobillClient.queryConsumablePurchases(productType);
            for (MobillPurchase purchase : purchases) {
                results.add(IapPurchaseFactory.newPurchase(purchase));
            }
            return results;
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    /**
     * Only checks that the store supports billing; there is no return value, and failure comes
     * back as an exception.
     */
    @WorkerThread
    void connect() throws IapException {
        try {
            oneStoreClient.isBillingSupported();
        } catch (OneStoreException e) {
            throw ResultConverter.toIapException(e);
        }
    }

    /**
     * Sends the new status for the purchase identified by the access token from reservePurchase.
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull String accessToken, @NonNull String purchaseStatus)
        throws IapException {
        final ChangeStatusParams params = ChangeStatusParams.newBuilder()
            .setAccessToken(accessToken)
            .setPurchaseStatus(purchaseStatus)
            .build();
        try {
            mobillClient.changePurchaseStatus(params);
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    @NonNull
    Context getApplicationContext() {
        return appContext;
    }

    /**
     * Returns the value held by mobillClient, which was built from the appKey given to the
     * constructor.
     */
    @NonNull
    String getAppKey() {
        return mobillClient.getAppKey();
    }

    @NonNull
    String getStoreCode() {
        return mobillClient.getStoreCode();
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
