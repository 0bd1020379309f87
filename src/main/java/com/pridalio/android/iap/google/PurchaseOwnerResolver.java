/*
 * Static helpers that write and read the developer payload of Google purchases. resolve builds the
 * reserved payload attached to a new purchase. findReservedPayload and findNonReservedPayload each
 * try one payload format. parsePayload, parseLegacyPayload and the resolvePayload overloads turn a
 * payload, or the product's store details, into a LegacyPurchasePayload with user, price and
 * currency. All prices reach the payloads from micros through GoogleBillingClient.toPrice.
 */
package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.google.legacy.PaymentInfo;
import com.pridalio.android.iap.google.legacy.PricedPayment;
import com.pridalio.android.util.TextUtil;

import org.json.JSONException;

/**
 * Builds the developer payloads of Google purchases and reads them back, so that a purchase can be
 * matched with its reservation or its owner. Every parser gives null for a missing or malformed
 * payload.
 */
class PurchaseOwnerResolver {

    /**
     * Payloads of the old SDK carry no product type; it sold only consumables.
     */
    private static final String LEGACY_PRODUCT_TYPE = "CONSUMABLE";

    /**
     * Only static helpers; no instances.
     */
    private PurchaseOwnerResolver() {
    }

    @NonNull
    static ReservedPurchasePayload resolve(@NonNull String appKey, @NonNull String productType,
                                           @NonNull String paymentSeq, @NonNull String userId) {
        // Carries the app key, product type, payment sequence and user, so the purchase can later
        // be matched to its reservation.
        return new ReservedPurchasePayload(appKey, productType, paymentSeq, userId);
    }

    @Nullable
    static ReservedPurchasePayload findReservedPayload(@NonNull BillingPurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        // A missing or empty payload returns early, so the constructor never sees it.
        if (TextUtil.isEmpty(payload)) {
            return null;
        }
        try {
            return new ReservedPurchasePayload(payload);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    @Nullable
    static NonReservedPurchasePayload findNonReservedPayload(@NonNull BillingPurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        if (TextUtil.isEmpty(payload)) {
            return null;
        }
        try {
            // Same handling as the reserved case, but for the non-reserved JSON layout.
            return new NonReservedPurchasePayload(payload);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Reads the non-reserved payload (user, product type and price in micros).
     */
    @Nullable
    static LegacyPurchasePayload parsePayload(@NonNull BillingPurchase purchase) {
        NonReservedPurchasePayload payload = findNonReservedPayload(purchase);
        if (payload == null) {
            return null;
        }
        // The price stays in micros in the payload and becomes a float price only here, with its
        // currency code.
        return new LegacyPurchasePayload(payload.getProductType(), payload.getUserId(),
                GoogleBillingClient.toPrice(payload.getPriceAmountMicros()), payload.getPriceCurrencyCode());
    }

    /**
     * Reads the old SDK's payload, which carries the payment, the user and the price.
     */
    @Nullable
    static LegacyPurchasePayload parseLegacyPayload(@NonNull BillingPurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        if (TextUtil.isEmpty(payload)) {
            return null;
        }
        try {
            PricedPayment payment = new PricedPayment(payload);
            // The product type is fixed to the constant because the old payload has no field for
            // it. User, price and currency come from the parsed payment.
            return new LegacyPurchasePayload(LEGACY_PRODUCT_TYPE, payment.getUserId(),
                    GoogleBillingClient.toPrice(payment.getPriceMicros()), payment.getCurrency());
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Prices the purchase with the store details when its payload names its owner but no price.
     */
    @Nullable
    static LegacyPurchasePayload resolvePayload(@NonNull IapProduct product,
                                                @NonNull BillingProductDetails details,
                                                @NonNull BillingPurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        if (TextUtil.isEmpty(payload)) {
            return null;
        }
        try {
            // Only the user is read from the payload; price and currency come from the store
            // details, through the overload below.
            return resolvePayload(product, details, new PaymentInfo(payload).getUserId());
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    @NonNull
    static LegacyPurchasePayload resolvePayload(@NonNull IapProduct product,
                                                @NonNull BillingProductDetails details,
                                                @Nullable String userId) {
        // The product type comes from the product, not the details. The user may be null and is
        // passed through as is.
        return new LegacyPurchasePayload(product.getProductType(), userId,
                GoogleBillingClient.toPrice(details.getPriceMicros()), details.getCurrencyCode());
    }

    @NonNull
    static PricePayload createPricePayload(@NonNull IapProduct product,
                                           @NonNull BillingProductDetails details,
                                           @Nullable String userId) {
        // Same values as resolvePayload(product, details, userId), but the object is a
        // PricePayload, a distinct subclass.
        return new PricePayload(product.getProductType(), userId,
                GoogleBillingClient.toPrice(details.getPriceMicros()), details.getCurrencyCode());
    }
}
