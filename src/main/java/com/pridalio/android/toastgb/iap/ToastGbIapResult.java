package com.pridalio.android.toastgb.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief Class that has a result for an IAP operation.
 * @details This class has result information that includes an error code, an error message, and an exception.
 * It provides the {@link #getCode()} to get an error code, named in the ToastGbIapResult.XXXX format.
 * It provides the {@link #getCause()} to get a underlying exception to get further details about the error.
 * This has {@link #isSuccess()} to check whether the result is success.
 */
public class ToastGbIapResult {
	/**
	 * @brief Error code indicating successful operation.
	 */
	public static final int OK = 0;

	/**
	 * @brief Error code indicating that the user canceled the purchase flow.
	 */
	public static final int USER_CANCELED = 1;

	/**
	 * @brief Error code indicating that <b>Google Play Billing is unavailable</b>.
	 */
	public static final int SERVICE_UNAVAILABLE = 2;

	/**
	 * @brief Error code indicating that <b>In-app billing API is not supported</b>.
	 */
	public static final int FEATURE_NOT_SUPPORTED = -2;

	/**
	 * @brief Error code indicating that <b>The Service of Google Play Billing is disconnected</b>.
	 */
	public static final int SERVICE_DISCONNECTED = -1;

	/**
	 * @brief Error code indicating that <b>Billing is unavailable</b>.
	 */
	public static final int BILLING_UNAVAILABLE = 3;

	/**
	 * @brief Error code indicating that <b>The product is unavailable</b>.
	 */
	public static final int PRODUCT_UNAVAILABLE = 4;

	/**
	 * @brief Error code indicating that <b>The product is an invalid product or the product requires login or payment info</b>.
	 */
	public static final int DEVELOPER_ERROR = 5;

	/**
	 * @brief Error code indicating that <b>An Error occurred during the purchase processing</b>.
	 */
	public static final int ERROR = 6;

	/**
	 * @brief Error code indicating that <b>This product has already been purchased, so it cannot be purchased again</b>.
	 */
	public static final int PRODUCT_ALREADY_OWNED = 7;

	/**
	 * @brief Error code indicating that <b>This product has not been purchased, so the purchase cannot be consumed</b>.
	 */
	public static final int PRODUCT_NOT_OWNED = 8;

	/**
	 * @brief Error code indicating that <b>User ID is not registered</b>.
	 */
	public static final int USER_ID_NOT_REGISTERED = 9;

	/**
	 * @brief Error code indicating that <b>This app has not been registered in the Toast Console or not activated</b>.
	 */
	public static final int INACTIVATED_APP = 101;

	/**
	 * @brief Error code indicating that <b>The Network is not connected</b>.
	 */
	public static final int NETWORK_NOT_CONNECTED = 102;

	/**
	 * @brief Error code indicating that <b>The purchase has been consumed, so it cannot be refunded</b>.
	 */
	public static final int PURCHASE_ALREADY_CONSUMED = 104;

	/**
	 * @brief Error code indicating that <b>The purchase has already been refunded</b>.
	 */
	public static final int PURCHASE_ALREADY_REFUNDED = 105;

	/**
	 * @brief Error code indicating that <b>Failure of purchase verification (Mac authentication failure)</b>.
	 */
	public static final int VERIFY_PURCHASE_FAILED = 103;

	/**
	 * @brief Error code indicating that <b>OnGate cash is insufficient</b>.
	 */
	public static final int ONGATE_INSUFFICIENT_CASH = 60001;

	/**
	 * @brief Error code indicating that <b>RedBean has not been logged in</b>.
	 */
	public static final int REDBEAN_NOT_LOGGED_IN = 401;

	/**
	 * @brief Error code indicating that <b>RedBean has not been updated</b>.
	 */
	public static final int REDBEAN_NOT_UPDATED = 402;

	/**
	 * @brief Error code indicating that <b>Invalid payment result (RedBean payment authentication failure)</b>.
	 */
	public static final int REDBEAN_PURCHASE_FAILED = 404;

	/**
	 * @brief Error code indicating that <b>The internal receiver has not received payment result (RedBean manager receiver registration failure)</b>.
	 */
	public static final int REDBEAN_PURCHASE_CALLBACK_NOT_ARRIVED = 405;

	// OneStore only - start
	/**
	 * @brief Error code indicating that <b>"ONE store has not logged in."</b>.
	 */
	public static final int ONESTORE_SERVICE_NOT_LOGGED_IN = 301;

	/**
	 * @brief Error code indicating that <b>"ONE store is not updated or has not been installed."</b>.
	 */
	public static final int ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED = 302;

	/**
	 * @brief Error code indicating that <b>"Failure of Purchase verification (OneStore Security Error)."</b>.
	 */
	public static final int ONESTORE_SECURITY_ERROR = 303;

	/**
	 * @brief Error code indicating that <b>"Purchase failed (OneStore Service not support)."</b>.
	 */
	public static final int ONESTORE_PURCHASE_FAILED = 304;

	/**
	 * @brief Error code indicating that <b>An undefined error from the service</b>.
	 */
	public static final int UNDEFINED_ERROR = 9999;

	/**
	 * @brief A message of wrong module error.
	 */
	public static final String NOT_SUPPORTED_MODULE_MESSAGE = "Not supported module.";

	/**
	 * @brief A message of wrong function error.
	 */
	public static final String NOT_SUPPORTED_FUNCTION_MESSAGE = "Not supported function.";

	/**
	 * The fields are final, so a result never changes after construction. Only mCode decides
	 * success; the message and cause are for display and diagnosis.
	 */
	private final int mCode;
	private final String mMessage;
	@Nullable
	private final Throwable mCause;

	/**
	 * @brief Creates a result.
	 *
	 * @param code An error code indicating the status of a result.
	 * @param message A message that explains the error code.
	 * @param cause Detailed error information. If there is no exception, it is `null`.
	 */
	public ToastGbIapResult(int code, @NonNull String message, @Nullable Throwable cause) {
		mCode = code;
		mMessage = message;
		mCause = cause;
	}

	/**
	 * @brief Creates a new result with an internal error when the module is not supported.
	 */
	public static ToastGbIapResult newNotSupportedModuleError() {
		// The code is FEATURE_NOT_SUPPORTED (-2), so isSuccess() is false. There is no cause, so
		// getCause() returns null for these results.
		return new ToastGbIapResult(FEATURE_NOT_SUPPORTED, NOT_SUPPORTED_MODULE_MESSAGE, null);
	}

	/**
	 * @brief Creates a new result from a result for purchasing.
	 */
	public static ToastGbIapResult newGamebaseIapResult(ToastGbIapPurchaseResult purchaseResult) {
		// Code, message and cause are copied as they are, so the caller sees the same failure code
		// the purchase result carried.
		return new ToastGbIapResult(purchaseResult.getCode(), purchaseResult.getMessage(), purchaseResult.getCause());
	}

	/**
	 * @brief Returns the underlying exception to get further details about the error.
	 * It returns `null`, if it doesn't occur from the underlying exceptions.
	 *
	 @return Detail error information when a result has an error.
	 */
	@Nullable
	public Throwable getCause() {
		return mCause;
	}

	/**
	 * @brief Returns an error code indicating the status of a result.
	 *
	 @return A code of an error.
	 */
	public int getCode() {
		return mCode;
	}

	/**
	 * @brief Returns a message that explains the code in further details.
	 *
	 @return A message of an error.
	 */
	@NonNull
	public String getMessage() {
		return mMessage;
	}

	/**
	 * @brief Checks whether a result is failure.<br>
	 * Refer to {@link #isSuccess()}.
	 *
	 @return Whether it is failure.
	 */
	public boolean isFailure() {
		// This is the exact negation of isSuccess(). Every code other than OK counts as failure,
		// whether it is negative, positive or UNDEFINED_ERROR.
		return !isSuccess();
	}

	/**
	 * @brief Checks whether a result is success.
	 * If the <b>getCode()</b> is {@link #OK}, it succeeds.
	 *
	 @return Whether it is success.
	 */
	public boolean isSuccess() {
		// Success depends on the code alone. A result with code OK is a success even if a message
		// or cause is present.
		return mCode == OK;
	}

	/**
	 @return This result in {@link JSONObject} form.
	 * @exception JSONException If the result cannot be put into a {@link JSONObject}.
	 */
	@NonNull
	public JSONObject toJsonObject() throws JSONException {
		// putOpt skips null values, so the "cause" key is absent when there is no cause. When a
		// cause exists, the Throwable object itself is stored as the value.
		return new JSONObject().putOpt("code", mCode)
				.putOpt("message", mMessage)
				.putOpt("cause", mCause);
	}

	/**
	 @return This result in a {@link String} form. If there is an exception, the string is `null`.
	 */
	@Nullable
	public String toJsonString() {
		// This stays null if building the JSON fails, so callers must handle a null return.
		String result = null;

		try {
			result = toJsonObject().toString();
		} catch (JSONException exception) {
			// The exception is only printed, not rethrown. Failure is reported to the caller
			// solely through the null return.
			exception.printStackTrace();
		}

		return result;
	}
}
