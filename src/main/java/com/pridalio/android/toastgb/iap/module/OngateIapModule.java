/*
 * Adapts the Ongate SDK to IapModule under the fixed store code ONGATE. Initialize builds an
 * Ongate configuration from the app ID, user ID and mapped service zone, then registers an update
 * listener. Purchase outcomes from launchPurchaseFlow reach the caller only through that listener,
 * which wraps each Ongate result into a one-element list for the purchases-updated listener. Query
 * callbacks convert Ongate codes with OngateResultCodeConverter and build ToastGb products and
 * purchases, passing null lists on failure and empty lists when the store returns none.
 * Activated-purchase queries make no Ongate call and always answer with the not-supported result.
 */
package com.pridalio.android.toastgb.iap.module;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.nhn.android.ongate.Ongate;
import com.nhn.android.ongate.OngateConfiguration;
import com.nhn.android.ongate.OngateProduct;
import com.nhn.android.ongate.OngateProductDetailsCallback;
import com.nhn.android.ongate.OngatePurchase;
import com.nhn.android.ongate.OngatePurchaseFlowParams;
import com.nhn.android.ongate.OngatePurchaseResult;
import com.nhn.android.ongate.OngatePurchaseUpdatedListener;
import com.nhn.android.ongate.OngatePurchasesCallback;
import com.nhn.android.ongate.OngateResult;
import com.nhn.android.ongate.OngateServiceZone;
import com.pridalio.android.toastgb.iap.ToastGbIapProduct;
import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;
import com.pridalio.android.toastgb.iap.ToastGbServiceZone;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;

class OngateIapModule implements IapModule {
	private static final String STORE_CODE = "ONGATE";
	private static final String TAG = "OngateIapModule";
	/**
	 * Scale from a price in currency units to micros: one unit equals 1,000,000 micros.
	 */
	private static final long PRICE_MICROS_MULTIPLIER = 1000000L;
	private final OngatePurchaseUpdatedListener mOnGatePurchaseUpdatedListener = new OngatePurchaseUpdatedListener() {
		@Override
		public void onPurchaseUpdated(@NonNull OngatePurchaseResult result) {
			// The Ongate code is converted first. A purchase is attached only when the converted
			// result is OK and Ongate supplied one, so failures carry a null purchase.
			ToastGbIapResult iapResult =  newGamebaseIapResult(result);

			ToastGbIapPurchase iapPurchase = null;
			if (iapResult.isSuccess()) {
				OngatePurchase purchase = result.getPurchase();
				if (purchase != null) {
					iapPurchase = newGamebaseIapPurchase(purchase);
				}
			}

			List<ToastGbIapPurchaseResult> iapPurchaseResults = new ArrayList<>();
			iapPurchaseResults.add(new ToastGbIapPurchaseResult(iapResult, iapPurchase));

			// Results that arrive before setPurchasesUpdatedListener is called are dropped.
			if (mPurchasesUpdatedListener != null) {
				mPurchasesUpdatedListener.onPurchasesUpdated(STORE_CODE, iapPurchaseResults);
			}
		}
	};
	@NonNull
	private final Context mContext;
	@NonNull
	private final ToastGbServiceZone mServiceZone;
	@NonNull
	private final String mAppId;
	/**
	 * Not final because setUserId may change it; its value at the time initialize runs goes into
	 * the Ongate configuration.
	 */
	@Nullable
	private String mUserId;
	private boolean mIsInitialized;
	@Nullable
	private ToastGbIapPurchasesUpdatedListener mPurchasesUpdatedListener;

	OngateIapModule(@NonNull Context context, @NonNull String appId, @NonNull ToastGbServiceZone serviceZone, @Nullable String userId) {
		mContext = context;
		mServiceZone = serviceZone;
		mAppId = appId;
		mUserId = userId;
	}

	@NonNull
	private static ToastGbIapProduct newGamebaseIapProduct(@NonNull OngateProduct product) {
		return new ToastGbIapProduct.Builder()
				.setProductId(product.getProductId())
				.setProductSeq(String.valueOf(product.getProductSequence()))
				.setProductType("CONSUMABLE")
				.setProductName(product.getProductTitle())
				.setProductDescription(product.getProductTitle())
				.setActive(product.isActivated())
				.build();
	}

	/**
	 * Same mapping as newGamebaseIapProduct plus price, price in micros and currency; used for
	 * activated products.
	 */
	private static ToastGbIapProduct newGamebaseIapProductDetails(@NonNull OngateProduct product) {
		float price = product.getPrice();
		String priceCurrencyCode = product.getPriceCurrencyCode();

		return new ToastGbIapProduct.Builder()
				.setProductId(product.getProductId())
				.setProductSeq(String.valueOf(product.getProductSequence()))
				.setProductType("CONSUMABLE")
				.setProductName(product.getProductTitle())
				.setProductDescription(product.getProductTitle())
				.setActive(product.isActivated())
				.setPrice(price)
				.setPriceAmountMicros(priceToPriceAmountMicros(price))
				.setCurrency(priceCurrencyCode)
				.build();
	}

	@NonNull
	private static ToastGbIapPurchase newGamebaseIapPurchase(@NonNull OngatePurchase purchase) {
        // The Ongate purchase token is exposed as the access token, and the numeric product
        // sequence becomes a string.
        return ToastGbIapPurchase.newBuilder()
                .setStoreCode(STORE_CODE)
                .setProductId(purchase.getProductId())
                .setProductSequence(String.valueOf(purchase.getProductSequence()))
                .setProductType("CONSUMABLE")
                .setPaymentSequence(purchase.getPaymentSequence())
                .setPrice(purchase.getPrice())
                .setPriceCurrencyCode(purchase.getPriceCurrencyCode())
                .setUserId(purchase.getUserId())
                .setAccessToken(purchase.getPurchaseToken())
                .build();
	}

	@NonNull
	private static ToastGbIapResult newGamebaseIapResult(@NonNull OngateResult result) {
		int code = OngateResultCodeConverter.convert(result.getCode());
		String message = result.getMessage();
		Throwable throwable = result.getCause();

		return new ToastGbIapResult(code, message, throwable);
	}

	private static long priceToPriceAmountMicros(float price) {
		// The float product is truncated toward zero by the cast, so 2.5 becomes 2500000 and any
		// fraction of a micro is dropped.
		return (long)(price * PRICE_MICROS_MULTIPLIER);
	}

	private OngateServiceZone serviceZoneOf(ToastGbServiceZone serviceZone) {
		OngateServiceZone ongateServiceZone;
		// Only ALPHA and BETA have their own Ongate zones; every other zone maps to REAL.
		switch (serviceZone) {
			case ALPHA:
				ongateServiceZone = OngateServiceZone.ALPHA;
				break;
			case BETA:
				ongateServiceZone = OngateServiceZone.BETA;
				break;
			default:
				ongateServiceZone = OngateServiceZone.REAL;
				break;
		}

		return ongateServiceZone;
	}

	@Override
	@UiThread
	public void dispose() {
	}

	@Override
	@NonNull
	public String getStoreCode() {
		return STORE_CODE;
	}

	@Override
	@UiThread
	public void initialize() {
		// Locked on this module, the same monitor isInitialized reads under, so isInitialized
		// reports true only after Ongate has been initialized and the listener registered.
		synchronized (this) {
			// The app ID is checked first, before any Ongate call.
			Validate.notNullOrEmpty(mAppId, "appId cannot be null or empty.");

			OngateConfiguration configuration = OngateConfiguration.newBuilder(mContext, mAppId, mUserId)
				.setServiceZone(serviceZoneOf(mServiceZone))
				.build();

			Ongate.initialize(configuration);
			Ongate.registerPurchaseUpdateListener(mOnGatePurchaseUpdatedListener);
			// The flag is set last, after both initialization and listener registration.
			mIsInitialized = true;
		}
	}

	@Override
	public boolean isInitialized() {
        synchronized (this) {
            return mIsInitialized;
        }
	}

	@Override
	public void launchPurchaseFlow(@NonNull Activity activity, @NonNull ToastGbIapPurchaseFlowParams params) {
		// Only the product ID is carried over. The result comes back later through the registered
		// update listener, not from this call.
		OngatePurchaseFlowParams ongatePurchaseFlowParams = OngatePurchaseFlowParams.newBuilder()
				.setProductId(params.getProductId())
				.build();

		Ongate.launchPurchaseFlow(ongatePurchaseFlowParams);
	}

	@Override
	public void requestActivatedPurchases(@NonNull Activity activity, @NonNull final ToastGbIapPurchasesResponseListener listener) {
		UiThreadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No Ongate query is made. The not-supported result is posted on the UI thread
				// with a null purchase list.
				listener.onPurchasesResponse(STORE_CODE, ToastGbIapResult.newNotSupportedModuleError(), null);
			}
		});
	}

	@Override
	public void requestConsumablePurchases(@NonNull Activity activity, @NonNull final ToastGbIapPurchasesResponseListener listener) {
		Ongate.queryConsumablePurchases(new OngatePurchasesCallback() {
			@Override
			public void onPurchasesResponse(@NonNull OngateResult result, @Nullable List<OngatePurchase> purchases) {
				ToastGbIapResult gamebaseIapResult = newGamebaseIapResult(result);

				List<ToastGbIapPurchase> gamebaseIapPurchases = null;
				// On failure the list stays null. On success it is non-null even when Ongate
				// returns no purchases.
				if (gamebaseIapResult.isSuccess()) {
					gamebaseIapPurchases = new ArrayList<>();

					if (purchases != null) {
						for (OngatePurchase purchase : purchases) {
							ToastGbIapPurchase gamebaseIapPurchase = newGamebaseIapPurchase(purchase);
							gamebaseIapPurchases.add(gamebaseIapPurchase);
						}
					}
				}

				listener.onPurchasesResponse(STORE_CODE, gamebaseIapResult, gamebaseIapPurchases);
			}
		});
	}

	@Override
	public void requestProductDetails(@NonNull Activity activity, @NonNull final ToastGbIapProductDetailsResponseListener listener) {
		Ongate.queryProductDetails(new OngateProductDetailsCallback() {
			@Override
			public void onProductDetailsResponse(@NonNull OngateResult result, @Nullable List<OngateProduct> products) {
				ToastGbIapResult gamebaseIapResult = newGamebaseIapResult(result);

				List<ToastGbIapProduct> iapProductDetails = null;
				List<ToastGbIapProduct> iapProducts = null;
				if (gamebaseIapResult.isSuccess()) {
					iapProductDetails = new ArrayList<>();
					iapProducts = new ArrayList<>();

					if (products != null) {
						for (OngateProduct product : products) {
							// Activated products go to the details list with prices, and inactive
							// ones go to the second list without them. For example, three products
							// with one inactive give two details and one product.
							if (product.isActivated()) {
								ToastGbIapProduct gamebaseIapProductDetail = newGamebaseIapProductDetails(product);
								iapProductDetails.add(gamebaseIapProductDetail);
							} else {
								ToastGbIapProduct gamebaseIapProduct = newGamebaseIapProduct(product);
								iapProducts.add(gamebaseIapProduct);
							}
						}
					}
				}

				// Called directly from the Ongate callback, not posted through UiThreadHelper.
				listener.onProductDetailsResponse(STORE_CODE, gamebaseIapResult, iapProductDetails, iapProducts);
			}
		});
	}

	@Override
	public void setDebugMode(boolean debugMode) {
		Ongate.setDebugMode(debugMode);
	}

	@Override
	public void setPurchasesUpdatedListener(@NonNull ToastGbIapPurchasesUpdatedListener listener) {
		mPurchasesUpdatedListener = listener;
	}

	@Override
	public void setUserId(@Nullable String userId) {
		mUserId = userId;

		// Before initialize the ID is only stored and reaches Ongate through the configuration;
		// afterwards it is forwarded to Ongate directly.
		if (mIsInitialized) {
			Ongate.setUserId(userId);
		}
	}
}
