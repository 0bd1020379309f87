/*
 * Stands in for a store whose module cannot run, answering every request with the not-supported
 * result (code FEATURE_NOT_SUPPORTED, -2) instead of calling a store SDK. Responses are posted
 * through UiThreadHelper, so listeners are called on the UI thread rather than inside the calling
 * method. Initialize, dispose, debug mode and user ID do nothing, and isInitialized returns false.
 */
package com.pridalio.android.toastgb.iap.module;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;
import com.pridalio.android.util.UiThreadHelper;

import java.util.ArrayList;
import java.util.List;

class NotSupportIapModule implements IapModule {
	@NonNull
	private final String mStoreCode;
	@Nullable
	private ToastGbIapPurchasesUpdatedListener mPurchasesUpdatedListener;

	NotSupportIapModule(@NonNull String storeCode) {
		mStoreCode = storeCode;
	}

	@Override
	@UiThread
	public void dispose() {
	}

	@Override
	@NonNull
	public String getStoreCode() {
		return mStoreCode;
	}

	@Override
	@UiThread
	public void initialize() {
	}

	@Override
	public boolean isInitialized() {
		return false;
	}

	@Override
	public void launchPurchaseFlow(@NonNull Activity activity, @NonNull ToastGbIapPurchaseFlowParams params) {
		// A purchase attempt yields one failed result with no purchase attached. It is delivered
		// through the purchases-updated listener, since this method returns nothing.
		ToastGbIapPurchaseResult iapPurchaseResult = new ToastGbIapPurchaseResult(
			ToastGbIapResult.newNotSupportedModuleError(), null);

		final List<ToastGbIapPurchaseResult> iapPurchaseResults = new ArrayList<>();
		iapPurchaseResults.add(iapPurchaseResult);

		// With no listener set, the failure is dropped. The listener is copied to a final local,
		// so the posted task uses the one set at call time.
		if (mPurchasesUpdatedListener != null) {
			final ToastGbIapPurchasesUpdatedListener listener = mPurchasesUpdatedListener;

			UiThreadHelper.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onPurchasesUpdated(mStoreCode, iapPurchaseResults);
				}
			});
		}
	}

	@Override
	public void requestActivatedPurchases(@NonNull Activity activity, @NonNull final ToastGbIapPurchasesResponseListener listener) {
		UiThreadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onPurchasesResponse(mStoreCode, ToastGbIapResult.newNotSupportedModuleError(), null);
			}
		});
	}

	@Override
	public void requestConsumablePurchases(@NonNull Activity activity, @NonNull final ToastGbIapPurchasesResponseListener listener) {
		UiThreadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onPurchasesResponse(mStoreCode, ToastGbIapResult.newNotSupportedModuleError(), null);
			}
		});
	}

	@Override
	public void requestProductDetails(@NonNull Activity activity, @NonNull final ToastGbIapProductDetailsResponseListener listener) {
		UiThreadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both product lists are null because the result is a failure.
				listener.onProductDetailsResponse(mStoreCode, ToastGbIapResult.newNotSupportedModuleError(), null, null);
			}
		});
	}

	@Override
	public void setDebugMode(boolean debugMode) {
	}

	@Override
	public void setPurchasesUpdatedListener(@NonNull ToastGbIapPurchasesUpdatedListener listener) {
		// Kept so that launchPurchaseFlow can report its failure.
		mPurchasesUpdatedListener = listener;
	}

	@Override
	public void setUserId(@Nullable String userId) {
	}

}
