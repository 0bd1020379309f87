package com.pridalio.android.toastgb.iap.module;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;

/**
 * This is one store's billing back end, keyed by getStoreCode(). Requests report back through the
 * given listeners rather than return values. launchPurchaseFlow returns nothing, and its outcome
 * can only arrive through the listener set with setPurchasesUpdatedListener. If that listener is
 * never set, the outcome is lost. An implementation that cannot serve a request still calls the
 * listener, with an error result.
 */
public interface IapModule {
	/**
	 * @brief Release resources for IAP.
	 * 
	 * @note This function must be called on UI Thread.
	 */
	@UiThread
	void dispose();

	/**
	 * @brief Returns the billing code of this store.
	 */
	@NonNull
	String getStoreCode();

	/**
	 * @brief Initialize resources for IAP.
	 * 
	 * @note This function must be called on UI Thread.
	 */
	@UiThread
	void initialize();

	/**
	 * @brief Returns a value which indicates that this module is initialized.
	 */
	boolean isInitialized();

	/**
	 * @brief Launches the purchase flow.
	 */
	void launchPurchaseFlow(
		@NonNull final Activity activity,
		@NonNull ToastGbIapPurchaseFlowParams params);

	/**
	 * @brief Queries to request for purchases data that has been purchased and activated.
	 */
	void requestActivatedPurchases(
		@NonNull final Activity activity,
		@NonNull ToastGbIapPurchasesResponseListener listener);

	/**
	 * @brief Queries to request for purchases data that can be purchased after consuming them.
	 */
	void requestConsumablePurchases(
		@NonNull final Activity activity,
		@NonNull ToastGbIapPurchasesResponseListener listener);

	/**
	 * @brief Requests for information on products that can be purchased.
	 */
	void requestProductDetails(
		@NonNull final Activity activity,
		@NonNull ToastGbIapProductDetailsResponseListener listener);

	/**
	 * @brief Set debug mode on / off.
	 */
	void setDebugMode(boolean debugMode);

	/**
	 * @brief Sets purchase listener.
	 * This listener notifies purchases observed from other devices or retrieved from Store.
	 */
	void setPurchasesUpdatedListener(
		@NonNull final ToastGbIapPurchasesUpdatedListener listener);

	/**
	 * @brief Sets login user ID.
	 */
	void setUserId(@Nullable String userId);

}
