package com.pridalio.android.gamebase.auth.transfer;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

/**
 * A module provides a means for user authentication management through such as receiving, renewing, and
 * authenticating transfer account.
 */
public interface TransferAccountApi {

	/**
	 * A callback interface to return the result of getting transfer account which is an asynchronous task.
	 */
	interface AskTransferAccountCallback {
		/**
		 * Called when getting transfer account is successful.
		 *
		 * @param transferAccountInfo Transfer account information
		 */
		void onSuccess(final TransferAccountInfo transferAccountInfo);

		/**
		 * Called when getting transfer account is failed.
		 *
		 * @param transferAccountInfo Transfer account information
		 * @param	error	a reason for the failure
		 */
		void onFailure(final TransferAccountInfo transferAccountInfo, final GamebaseException error);
	}

	/**
	 * A callback interface to return the result of issuing transfer account which is an asynchronous task.
	 */
	interface IssueTransferAccountCallback {
		/**
		 * Called when issuing transfer account is successful.
		 *
		 * @param transferAccountInfo Transfer account information
		 */
		void onSuccess(final TransferAccountInfo transferAccountInfo);

		/**
		 * Called when issuing transfer account is failed.
		 *
		 * @param transferAccountInfo Transfer account information
		 * @param	error	a reason for the failure
		 */
		void onFailure(final TransferAccountInfo transferAccountInfo, final GamebaseException error);
	}

	/**
	 * A callback interface to return the result of renewing transfer account which is an asynchronous task.
	 */
	interface RenewTransferAccountCallback {
		/**
		 * Called when renewing transfer account is successful.
		 *
		 * @param transferAccountInfo Transfer account information
		 */
		void onSuccess(final TransferAccountInfo transferAccountInfo);

		/**
		 * Called when renewing transfer account is failed.
		 *
		 * @param transferAccountInfo Transfer account information
		 * @param	error	a reason for the failure
		 */
		void onFailure(final TransferAccountInfo transferAccountInfo, GamebaseException error);
	}

	/**
	 * A callback interface to return the result of login transfer with idp login which is an asynchronous task.
	 */
	interface IdpLoginTransferCallback {
		/**
		 * Called when login transfer is successful.
		 *
		 * @param authToken Authentication Token Object
		 */
		void onSuccess(final AuthToken authToken);

		/**
		 * Called when login transfer is failed.
		 *
		 * @param authToken Authentication Token Object
		 * @param	error	a reason for the failure
		 */
		void onFailure(final AuthToken authToken, final GamebaseException error);
	}

	/**
	 * Requests transfer account.
	 *
	 * @param providerId      Provider identifier
	 * @param accessToken     Access token
	 * @param callback        the callback to be invoked when a request is finished
	 */
	void askTransferAccount(@NonNull String providerId,
							 @NonNull String accessToken,
							 @NonNull final AskTransferAccountCallback callback);

	/**
	 * Requests issuing transfer account.
	 *
	 * @param providerId      Provider identifier
	 * @param accessToken     Access token
	 * @param callback        the callback to be invoked when a request is finished
	 */
	void issueTransferAccount(@NonNull String providerId,
							   @NonNull String accessToken,
							   @NonNull final IssueTransferAccountCallback callback);

	/**
	 * Requests renewing transfer account.
	 *
	 * @param providerId                                Provider identifier
	 * @param accessToken                               Access token
	 * @param transferAccountRenewConfiguration Transfer account data settings inserted by user
	 * @param callback             the callback to be invoked when a request is finished
	 */
	void renewTransferAccount(@NonNull String providerId,
							   @NonNull String accessToken,
							   @NonNull TransferAccountRenewConfiguration transferAccountRenewConfiguration,
							   @NonNull RenewTransferAccountCallback callback);

	/**
	 * Starts transfer account with IDP login.
	 *
	 * @param providerId                  Provider identifier
	 * @param accessToken                 Access token
	 * @param authProviderConfiguration   IDP Login Configuration Object
	 * @param authCredential              IDP Credentials Object
	 * @param callback    the callback to be invoked when a request is finished
	 */
	void requestTransferAccountWithIdpLogin(@NonNull String providerId,
											 @NonNull String accessToken,
											 @NonNull AuthProviderConfiguration authProviderConfiguration,
											 @NonNull AuthCredential authCredential,
											 @NonNull IdpLoginTransferCallback callback);

}
