/*
 * Verifies one purchase in a fixed sequence and returns it: reject unsupported product types, get
 * the verified purchase from the subclass's fetchPurchase, mark its status on the billing client,
 * then consume it if the payload says it is consumable. execute and runVerification run the same
 * sequence. The four fields are set once in the constructor and shared by every step, and each
 * step writes to IapLog and reports through OneStoreLogger with the same client, user ID and
 * purchase data. Errors from the type check and from verification always end the task; a
 * status-change error ends it unless its code is 104; consumption errors are only reported.
 */
package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.onestore.client.api.PurchaseData;

/**
 * {@link IapTask} that verifies a purchase, changes its status and consumes it when it is consumable.
 *
 * @param <T> The type of {@link PurchasePayload}
 */
abstract class PurchaseVerifyTask<T extends PurchasePayload> implements IapTask {
    /**
     * Tag for every IapLog call in this class.
     */
    private static final String logTag = "VerifyPurchaseTask";

    /**
     * reportError and reportSuccess pass this client, appUserId and purchaseInfo to
     * OneStoreLogger, so every report from one task names the same purchase and user.
     */
    @NonNull
    private final OneStoreBillingClient purchaseManager;
    @NonNull
    private final PurchaseData purchaseInfo;
    @NonNull
    private final String appUserId;
    @NonNull
    private final T payload;

    /**
     * A constructor taking the billing client and a purchase to verify.
     *
     * @param purchaseManager The contained {@link OneStoreBillingClient}
     * @param purchaseInfo    The purchase to verify.
     * @param appUserId       The string identifying the user
     * @param payload         The developer payload
     */
    PurchaseVerifyTask(@NonNull OneStoreBillingClient purchaseManager, @NonNull PurchaseData purchaseInfo,
        @NonNull String appUserId, @NonNull T payload) {
        this.purchaseManager = purchaseManager;
        this.purchaseInfo = purchaseInfo;
        this.appUserId = appUserId;
        this.payload = payload;
    }

    /**
     * Sends the purchase's access token with the status "VERIFY_COMPLETED" and reports the outcome
     * under the CHANGE_PURCHASE_STATUS action.
     */
    private void changePurchaseStatus(@NonNull IapPurchase purchase) throws IapException {
        try {
            purchaseManager.changePurchaseStatus(purchase.getAccessToken(), "VERIFY_COMPLETED");
            IapLog.d(logTag, "Purchase status changing was successful: " + purchase.getProductId());
            reportSuccess("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.");
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to change purchase status: " + e);
            reportError("CHANGE_PURCHASE_STATUS", e);
            // Result code 104 is not treated as a failure of the task.
            if (e.getResult().getCode() != 104) {
                throw e;
            }
        }
    }

    private void reportError(@NonNull String action, @NonNull IapException e) {
        OneStoreLogger.logPurchaseError(purchaseManager, action, e.getMessage(), appUserId, e.getResult(), purchaseInfo);
    }

    private void reportSuccess(@NonNull String action, @NonNull String message) {
        OneStoreLogger.logPurchase(purchaseManager, action, message, appUserId, purchaseInfo);
    }

    /**
     * Runs before fetchPurchase, so a product type that isConsumableType rejects is never
     * verified; the code 4 error is reported under VERIFY_PURCHASE before it is thrown.
     */
    private void checkProductType() throws IapException {
        final String productType = payload.getProductTypeName();
        if (!OneStoreBillingClient.isConsumableType(productType)) {
            final IapException e = new IapException(4,
                String.format("Product type(\"%s\") is not supported.", productType));
            reportError("VERIFY_PURCHASE", e);
            throw e;
        }
    }

    /**
     * Subclass hook that returns the verified purchase; any IapException it throws is reported and
     * rethrown by verifyPurchase.
     */
    @NonNull abstract IapPurchase fetchPurchase(@NonNull OneStoreBillingClient purchaseManager,
        @NonNull PurchaseData purchaseInfo, @NonNull String appUserId, @NonNull T payload) throws IapException;

    /**
     * Rethrows the same exception, so runVerification can still read its result code.
     */
    @NonNull
    private IapPurchase verifyPurchase() throws IapException {
        try {
            final IapPurchase purchase = fetchPurchase(purchaseManager, purchaseInfo, appUserId, payload);
            IapLog.d(logTag, "Purchase verification was successful: " + purchase);
            reportSuccess("VERIFY_PURCHASE", "Purchase verification was successful.");
            return purchase;
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to verify purchase: " + e);
            reportError("VERIFY_PURCHASE", e);
            throw e;
        }
    }

    /**
     * Only a payload whose type name equals "CONSUMABLE", ignoring case, is consumed; other types
     * that passed checkProductType are left as they are. A failure is reported but swallowed, so
     * the verified purchase is still returned.
     */
    private void consumePurchase() {
        if ("CONSUMABLE".equalsIgnoreCase(payload.getProductTypeName())) {
            try {
                purchaseManager.consumePurchase(purchaseInfo);
                IapLog.d(logTag, "Purchase consumption was successful: " + purchaseInfo.getPurchaseToken());
                reportSuccess("CONSUME_PURCHASE", "Purchase consumption was successful.");
            } catch (IapException e) {
                IapLog.e(logTag, "Failed to consume purchase: " + e);
                reportError("CONSUME_PURCHASE", e);
            }
        }
    }

    @NonNull @Override
    public Object execute() throws IapException {
        return runVerification();
    }

    /**
     * Example: verification succeeds, then the status change throws code 104; the error is
     * reported, consumption still runs and the purchase is returned. With any other code the
     * exception leaves before consumePurchase.
     */
    @NonNull
    public IapPurchase runVerification() throws IapException {
        IapLog.d(logTag, "Execute the purchase verification task.\n"
            + "purchase: " + purchaseInfo + "\n" + "developerPayload: " + payload);
        checkProductType();
        IapPurchase purchase;
        try {
            purchase = verifyPurchase();
        } catch (IapException e) {
            // On result code 105 the purchase is still consumed before the error is rethrown.
            if (e.getResult().getCode() == 105) {
                consumePurchase();
            }
            throw e;
        }
        changePurchaseStatus(purchase);
        consumePurchase();
        IapLog.d(logTag, "Purchase verification task finished.");
        return purchase;
    }
}
