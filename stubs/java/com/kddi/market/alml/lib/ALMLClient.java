/*
 * Stand-in for the KDDI au Market licence and billing client (com.kddi.market.alml.lib.ALMLClient),
 * not part of the product: the library and the au Market app it binds to are not to be had. It
 * plays the market app on this device: the licence check always refuses; an item is bought only
 * when a test has called payNextPurchase() first, otherwise the purchase ends unpaid. A bought
 * item's receipt is the market's receipt XML; the market here holds no signing key, so the
 * signature it sends is the receipt's digest without a signature (no receipt check can pass).
 * Results come back on the main thread, as the market app's callbacks do.
 */
package com.kddi.market.alml.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class ALMLClient {
    public static final int ALML_OK = 0;
    public static final int ALML_AUTH_ERROR = -4;
    public static final int ALML_ITEM_BUY_CANCEL = -20;
    public static final int ALML_ITEM_NOT_UPDATE = -23;
    public static final int ALML_ITEM_NOT_REGISTERED = -24;
    public static final int ALML_APPLICATION_ERROR = -99;

    public interface IEZNumberCallback {
        void onGetEZNumberResult(int result, String ezNumber, Map<String, Object> resultInfo);
    }

    public interface IALMLClientCallback {
        void onAuthorizeLicenseResult(int result, String license, String signature, Map<String, Object> resultInfo);
    }

    public interface IItemReceiptCallback {
        void onUpdateReceiptResult(int result, String receipt, String signature, Map<String, Object> resultInfo);

        void onIssueReceiptResult(int result, String receipt, String signature, Map<String, Object> resultInfo);

        void onInvalidateItemResult(int result, Map<String, Object> resultInfo);

        void onConfirmReceiptResult(int result, String receipt, String signature, Map<String, Object> resultInfo);
    }

    private static boolean sPayNext;
    /** Receipts of the items bought and not yet used, by item id. */
    private static final Map<String, String> BOUGHT = new HashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;

    /** For tests only: the user pays for the next purchase. */
    public static synchronized void payNextPurchase() {
        sPayNext = true;
    }

    public int bind(Context context) {
        if (context == null) {
            return ALML_APPLICATION_ERROR;
        }
        mContext = context;
        return ALML_OK;
    }

    public void unbind() {
        mContext = null;
    }

    public void authorizeLicense(String packageName, final IALMLClientCallback callback, long cacheSeconds, String seed) {
        post(() -> callback.onAuthorizeLicenseResult(ALML_AUTH_ERROR, null, null, null));
    }

    public void getEZNumber(String packageName, final IEZNumberCallback callback) {
        post(() -> callback.onGetEZNumberResult(ALML_AUTH_ERROR, null, null));
    }

    public void confirmReceipt(String packageName, final IItemReceiptCallback callback, String itemId,
                               String itemCode, String orderId, int updateMode) {
        final String receipt;
        synchronized (ALMLClient.class) {
            receipt = BOUGHT.get(itemId);
        }
        post(() -> {
            if (receipt == null) {
                callback.onConfirmReceiptResult(ALML_ITEM_NOT_REGISTERED, null, null, null);
            } else {
                callback.onConfirmReceiptResult(ALML_OK, receipt, unsigned(receipt), null);
            }
        });
    }

    public void issueReceipt(String packageName, final IItemReceiptCallback callback, String itemId,
                             String cpOrderId, String itemCode) {
        final String receipt;
        synchronized (ALMLClient.class) {
            receipt = sPayNext ? "<receipt><item_id>" + itemId + "</item_id><commodity_id>" + cpOrderId
                    + "</commodity_id></receipt>" : null;
            sPayNext = false;
            if (receipt != null) {
                BOUGHT.put(itemId, receipt);
            }
        }
        post(() -> {
            if (receipt == null) {
                callback.onIssueReceiptResult(ALML_ITEM_BUY_CANCEL, null, null, null);
            } else {
                callback.onIssueReceiptResult(ALML_OK, receipt, unsigned(receipt), null);
            }
        });
    }

    public void invalidateItem(String packageName, final IItemReceiptCallback callback, String itemId,
                               String itemCode, String orderId) {
        final boolean used;
        synchronized (ALMLClient.class) {
            used = BOUGHT.remove(itemId) != null;
        }
        post(() -> callback.onInvalidateItemResult(used ? ALML_OK : ALML_ITEM_NOT_UPDATE, null));
    }

    private void post(Runnable r) {
        mHandler.post(r);
    }

    /** The receipt's MD5 hex digest in Base64: what is signed, with no signature made over it. */
    private static String unsigned(String receipt) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(receipt.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return Base64.encodeToString(hex.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
