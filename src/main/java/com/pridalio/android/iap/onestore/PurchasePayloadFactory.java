/*
 * Static helpers that build purchase payloads. New ones are made from product details plus a user
 * ID, and existing ones are parsed from the developer payload on a store purchase response. Every
 * parse helper returns null on a null payload or a JSONException, so an unreadable payload looks
 * the same as no payload to callers.
 */
package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.onestore.client.api.ProductDetails;
import com.pridalio.android.iap.onestore.client.api.PurchaseData;
import com.pridalio.android.iap.onestore.purchase.PurchaseToken;

import org.json.JSONException;

class PurchasePayloadFactory {
    @NonNull
    static NonReservedPurchasePayload fromProduct(@NonNull IapProduct product,
                                                  @NonNull ProductDetails productDetails,
                                                  @NonNull String userId) throws IapException {
        // The store details are first merged with the product into the common IapProductDetails
        // form, a step that may throw IapException.
        return fromProductDetails(
                OneStoreBillingClient.toProductDetails(product, productDetails), userId);
    }

    /**
     * Example: a price of 1200 becomes the string "1200", which the payload then stores as "4b0".
     */
    @NonNull
    static NonReservedPurchasePayload fromProductDetails(@NonNull IapProductDetails productDetails,
                                                         @NonNull String userId) {
        // The price is turned into its whole-number string form, as the payload keeps it in hex.
        return ofNonReserved(productDetails.getProductType(), (long) productDetails.getPrice() + "",
                userId);
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    static NonReservedPurchasePayload fromJson(@NonNull String jsonString) {
        try {
            // That constructor Base64-decodes the string before parsing it as JSON, so this
            // expects the encoded form.
            return new NonReservedPurchasePayload(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    static NonReservedPurchasePayload ofNonReserved(@NonNull String productType,
                                                    @NonNull String price,
                                                    @NonNull String userId) {
        return new NonReservedPurchasePayload(productType, price, userId);
    }

    @NonNull
    static ReservedPurchasePayload ofReserved(@NonNull String productType,
                                              @NonNull String paymentSeq,
                                              @NonNull String userId,
                                              @NonNull String developerPayload) {
        return new ReservedPurchasePayload(productType, paymentSeq, userId, developerPayload);
    }

    @Nullable
    static ReservedPurchasePayload reservedFromResponse(@NonNull PurchaseData response) {
        String json = response.getDeveloperPayload();
        // A null developer payload returns null without any parsing.
        return json == null ? null : parseReserved(json);
    }

    @Nullable
    private static ReservedPurchasePayload parseReserved(@NonNull String json) {
        try {
            // A parse failure is printed and becomes null rather than reaching the caller.
            return new ReservedPurchasePayload(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    static NonReservedPurchasePayload nonReservedFromResponse(@NonNull PurchaseData response) {
        String json = response.getDeveloperPayload();
        return json == null ? null : fromJson(json);
    }

    @Nullable
    static PurchaseToken purchaseFromResponse(@NonNull PurchaseData response) {
        PurchaseToken token = null;

        // Unlike the other readers, this one wraps the payload in a PurchaseToken. A JSONException
        // leaves the token null.
        if (response.getDeveloperPayload() != null) {
            try {
                token = new PurchaseToken(response.getDeveloperPayload());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return token;
    }
}
