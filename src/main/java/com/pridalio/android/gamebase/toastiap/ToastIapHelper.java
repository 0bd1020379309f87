/*
 * Guards in-app purchase requests before they reach a ToastIapManager, which is passed in on each
 * call. Each request method checks its arguments in a fixed order (callback, then activity, then
 * any item identifier, then the manager) and stops at the first failure. A missing callback can
 * only be logged as a warning, because there is nothing to report to. Later failures go to the
 * callback as null data plus a GamebaseError. Only when every check passes is the matching manager
 * method called, with the same activity and callback, so results come back through that callback.
 */
package com.pridalio.android.gamebase.toastiap;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.data.IapPurchaseUpdateListener;

import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields, so no state is kept between calls and the caller must
 * supply the manager each time.
 */
public class ToastIapHelper {

	/**
	 * Only the listener is checked here; a null manager is handed unchanged to the static
	 * ToastIapManager.setPurchaseUpdateListener, so what follows depends on that method.
	 */
	public static void setPurchaseUpdateListener(ToastIapManager toastIapManager, IapPurchaseUpdateListener purchaseUpdateListener) {
		if (purchaseUpdateListener == null) {
			Logger.w("GamebaseToastIapNullChecker", "setPurchaseUpdateListener() failed : listener is null.");
			return;
		}

		ToastIapManager.setPurchaseUpdateListener(toastIapManager, purchaseUpdateListener);
	}

	public static void requestItemListPurchasable(ToastIapManager toastIapManager, Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
		// With no callback there is no way to deliver an error, so the call ends with a log
		// warning and the manager is never reached.
		if (callback == null) {
			Logger.w("GamebaseToastIapNullChecker", "requestItemListPurchasable() failed : callback is null");
			return;
		}

		// Parameter errors are reported before initialisation is checked, so a null activity
		// yields INVALID_PARAMETER even when the manager is also null.
		if (activity == null) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 
                                                                                              GamebaseError.INVALID_PARAMETER, 
                                                                                              "requestItemListPurchasable() failed : activity is null"));
			return;
		}

		// A null manager is reported as NOT_INITIALIZED, and unlike the parameter errors no
		// message is appended.
		if (toastIapManager == null) {
			callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", GamebaseError.NOT_INITIALIZED));
			return;
		}

		// The callback is passed straight through, so both success and failure are reported by the
		// manager rather than by this helper.
		toastIapManager.getProductDetails(activity, callback);
	}


	public static void requestPurchaseByItemSeq(ToastIapManager toastIapManager,Activity activity, long itemSeq,Map<String,Object> propertiesMap,GamebaseDataCallback<PurchasableReceipt> callback){
		// Same order of checks as the other requests, with the item sequence checked between
		// activity and manager.
		if (callback == null) {
			Logger.w("GamebaseToastIapNullChecker", "requestPurchase() failed : callback is null");
			return;
		}

		if (activity == null) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 
                                                                                              GamebaseError.INVALID_PARAMETER, 
                                                                                              "requestPurchase() failed : activity is null"));
			return;
		}

		// Item sequences start at 1: zero or any negative value, for example itemSeq = 0, is
		// rejected with INVALID_PARAMETER before the manager is looked at.
		if (itemSeq < 1L) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 
                                                                                              GamebaseError.INVALID_PARAMETER, 
                                                                                              "requestPurchase() failed : itemSeq < 1"));
			return;
		}

		if (toastIapManager == null) {
			callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", GamebaseError.NOT_INITIALIZED));
			return;
		}

		// The item is identified by sequence only, with productId passed as null.
		// requestPurchaseByProductId does the reverse, so each of these two helpers gives
		// purchase() exactly one identifier. propertiesMap is not checked and may reach the
		// manager as null.
		toastIapManager.purchase(activity,Long.valueOf(itemSeq),null,propertiesMap,callback);
	}

	public static void requestPurchaseByProductId(ToastIapManager toastIapManager,Activity activity, String productId,Map<String,Object> propertiesMap,GamebaseDataCallback<PurchasableReceipt> callback){
		if (callback == null) {
			Logger.w("GamebaseToastIapNullChecker", "requestPurchase() failed : callback is null");
			return;
		}

		if (activity == null) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 
                                                                                              GamebaseError.INVALID_PARAMETER, 
                                                                                              "requestPurchase() failed : activity is null"));
			return;
		}

		// Null and empty product ids get separate messages; a whitespace-only id such as " "
		// passes both checks.
		if (productId == null) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 
                                                                                              GamebaseError.INVALID_PARAMETER, 
                                                                                              "requestPurchase() failed : productId is null"));
			return;
		}

		if (productId.equals("")) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 
                                                                                              GamebaseError.INVALID_PARAMETER, 
                                                                                              "requestPurchase() failed : productId is empty"));
			return;
		}

		if (toastIapManager == null) {
			callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", GamebaseError.NOT_INITIALIZED));
			return;
		}

		// The sequence argument is null here, so purchase() is driven by the product id alone;
		// propertiesMap is forwarded as given.
		toastIapManager.purchase(activity,null,productId, propertiesMap,callback);
	}

	/**
	 * Same callback, activity, manager checks as requestItemListPurchasable; only the manager
	 * method and the result type differ.
	 */
	public static void requestItemListOfNotConsumed(ToastIapManager toastIapManager, Activity activity, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
		if (callback == null) {
			Logger.w("GamebaseToastIapNullChecker", "requestItemListOfNotConsumed() failed : callback is null");
			return;
		}

		if (activity == null) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                                                                                              GamebaseError.INVALID_PARAMETER,
                                                                                              "requestItemListOfNotConsumed() failed : activity is null"));
			return;
		}

		if (toastIapManager == null) {
			callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", GamebaseError.NOT_INITIALIZED));
			return;
		}

		// The resulting receipt list comes back through the caller's callback unchanged.
		toastIapManager.getConsumablePurchases(activity, callback);
	}


	public static void requestItemListAtIAPConsole(ToastIapManager toastIapManager, Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
		if (callback == null) {
			Logger.w("GamebaseToastIapNullChecker", "requestItemListAtIAPConsole() failed : callback is null");
			return;
		}

		if (activity == null) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 
                                                                                              GamebaseError.INVALID_PARAMETER, 
                                                                                              "requestItemListAtIAPConsole() failed : activity is null"));
			return;
		}

		if (toastIapManager == null) {
			callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", GamebaseError.NOT_INITIALIZED));
			return;
		}

		// Unlike requestItemListPurchasable, which calls getProductDetails, this asks the manager
		// for getAllProductDetails; the checks before it are identical.
		toastIapManager.getAllProductDetails(activity, callback);
	}

	public static void requestActivatedPurchases(ToastIapManager toastIapManager, Activity activity, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
		if (callback == null) {
			Logger.w("GamebaseToastIapNullChecker", "requestActivatedPurchases() failed : callback is null");
			return;
		}

		if (activity == null) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 
                                                                                              GamebaseError.INVALID_PARAMETER, 
                                                                                              "requestActivatedPurchases() failed : activity is null"));
			return;
		}

		if (toastIapManager == null) {
			callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", GamebaseError.NOT_INITIALIZED));
			return;
		}

		// On success the list of receipts is delivered by the manager through the same callback.
		toastIapManager.getActivatedPurchases(activity, callback);
	}

	public static void requestRetryTransaction(ToastIapManager toastIapManager, Activity activity, GamebaseDataCallback<PurchasableRetryTransactionResult> callback){
        // Follows the same callback, activity, manager order as the other requests; there is no
        // item argument to validate.
        if (callback == null) {
            Logger.w("GamebaseToastIapNullChecker", "requestRetryTransaction() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                                                                              GamebaseError.INVALID_PARAMETER,
                                                                              "requestRetryTransaction() failed : activity is null"));
            return;
        }

        if (toastIapManager == null) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", GamebaseError.NOT_INITIALIZED));
            return;
        }

        // The retry result, of type PurchasableRetryTransactionResult, is reported by the manager
        // through the given callback.
        toastIapManager.retryTransactions(activity, callback);

    }
}
