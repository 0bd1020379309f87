/*
 * Turns a store purchase record into an IapPurchase. The nine required values are read and checked
 * first. A failed check throws an IapException with DEVELOPER_ERROR. The record is then copied
 * field by field into the IapPurchase builder. Optional fields are read inline while the builder
 * is filled, and a JSONException raised there is rewrapped, so every failure reaches callers as an
 * IapException.
 */
package com.pridalio.android.iap;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.mobill.MobillPurchase;
import com.pridalio.android.util.TextUtil;

import org.json.JSONException;

/**
 * The utility class for creating new {@link IapPurchase} instance.
 */
public class IapPurchaseFactory {

    /**
     * Creates new {@link IapPurchase} instance.
     *
     * @param purchase The purchase.
     * @return {@link IapPurchase} instance.
     * @throws IapException An error occurred during the action.
     */
    @NonNull
    public static IapPurchase newPurchase(@NonNull MobillPurchase purchase) throws IapException {
        // Required fields are read once, before the try block, so they can be checked before any
        // builder work starts. The optional fields are read later, inside the chain.
        String storeCode = purchase.getStoreCode();
        String paymentId = purchase.getPaymentId();
        String paymentSequence = purchase.getPaymentSequence();
        String productId = purchase.getProductId();
        String productSeq = purchase.getProductSeq();
        String productType = purchase.getProductType();
        String userId = purchase.getUserId();
        String priceCurrencyCode = purchase.getPriceCurrencyCode();
        String accessToken = purchase.getAccessToken();

        // The checks stop at the first failure. A record with an empty store code and an empty
        // user ID is reported only as "Store code cannot be null or empty."
        if (TextUtil.isEmpty(storeCode)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Store code cannot be null or empty.");
        }

        if (TextUtil.isEmpty(paymentSequence)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Payment sequence cannot be null or empty.");
        }

        if (TextUtil.isEmpty(productId)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Product Id cannot be null or empty.");
        }

        if (TextUtil.isEmpty(productSeq)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Product Sequence cannot be null or empty.");
        }

        if (TextUtil.isEmpty(productType)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Product type cannot be null or empty.");
        }

        if (TextUtil.isEmpty(userId)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "User Id cannot be null or empty.");
        }

        // Only null is rejected here, unlike the isEmpty checks above. An empty currency code
        // passes and is left to the Validate.notNullOrEmpty check in the IapPurchase constructor.
        if (priceCurrencyCode == null) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Price currency code cannot be null.");
        }

        // As with the currency code, only null is rejected here. An empty access token reaches the
        // IapPurchase constructor's Validate check.
        if (accessToken == null) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Access token cannot be null.");
        }

        // The getters called only inside this chain are where JSONException can come from, because
        // the setters and build() declare no checked exceptions.
        try {
            return IapPurchase.newBuilder().setStoreCode(storeCode)
                                           .setPaymentId(paymentId)
                                           .setOriginalPaymentId(purchase.getOriginalPaymentId())
                                           .setLinkedPaymentId(purchase.getLinkedPaymentId())
                                           .setPaymentSequence(paymentSequence)
                                           .setProductId(productId)
                                           .setProductSeq(productSeq)
                                           .setProductType(productType)
                                           .setUserId(userId)
                                           .setPrice(purchase.getPrice())
                                           .setPriceCurrencyCode(priceCurrencyCode)
                                           .setAccessToken(accessToken)
                                           .setPurchaseType(purchase.getPurchaseType())
                                           .setPurchaseTime(purchase.getPurchaseTime())
                                           .setExpiryTime(purchase.getExpiryTime())
                                           .setDeveloperPayload(purchase.getDeveloperPayload())
                                           .setExtras(purchase.getExtras())
                                           .build();

        } catch (JSONException e) {
            // The JSONException's text becomes the message, and the exception itself is kept as
            // the cause.
            throw new IapException(IapResult.DEVELOPER_ERROR, e.toString(), e);
        }
    }

}
