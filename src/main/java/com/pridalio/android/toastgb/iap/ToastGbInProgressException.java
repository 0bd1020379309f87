package com.pridalio.android.toastgb.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * @brief This is an exception in which a purchase flow is in progress.
 */
public class ToastGbInProgressException extends Exception {
	/**
	 * A generated serial version UID
	 */
	private static final long serialVersionUID = 5104584094985224824L;

	/**
	 * @brief Creates an exception with a {@link String} non-null {@code message}.
	 *
	 * @param message A message that explains the exception.
	 */
	public ToastGbInProgressException(@NonNull String message) {
		// This passes a null cause, so getCause() on this exception returns null.
		this(message, null);
	}

	/**
	 * @brief Creates an exception with a {@link String} non-null {@code message} or an underlying cause exception.
	 *
	 * @param message A message that explains the exception.
	 * @param cause An underlying cause exception.
	 * @see #ToastGbInProgressException(String)
	 */
	public ToastGbInProgressException(@NonNull String message, @Nullable Throwable cause) {
		// Both values go straight to Exception. The cause may be null.
		super(message, cause);
	}
}
