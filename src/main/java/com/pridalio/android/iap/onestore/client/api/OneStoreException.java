/*
 * Carries a OneStoreResult as a checked exception, so callers can retrieve the whole result
 * through getResult.
 */
package com.pridalio.android.iap.onestore.client.api;

import android.support.annotation.NonNull;

public class OneStoreException extends Exception {
	private static final long serialVersionUID = 386342202617350440L;

	private final OneStoreResult mResult;

	public OneStoreException(@NonNull OneStoreResult result) {
		// The message takes the form code:message, built from the wrapped result.
		super(result.getCode() + ":" + result.getMessage());
		this.mResult = result;
	}

	OneStoreException(int resultCode) {
		this(OneStoreResult.fromCode(resultCode));
	}

	public OneStoreResult getResult() {
		return mResult;
	}
}
