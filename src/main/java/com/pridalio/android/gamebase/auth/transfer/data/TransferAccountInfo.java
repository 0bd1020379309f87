package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Transfer account information
 */
public final class TransferAccountInfo extends ValueObject {

	/**
	 * Issued account type
	 */
	public String issuedType;

	/**
	 * Transfer account information
	 */
	public Account account;

	/**
	 * Transfer account details
	 */
	public Condition condition;

	/**
	 * Transfer account information
	 */
	public final class Account {
		/**
		 * Account ID
		 */
		public String id;

		/**
		 * Account password
		 */
		public String password;
	}

	/**
	 * Transfer account details
	 */
	public final class Condition {
		/**
		 * Transfer account type
		 */
		public String transferAccountType;

		/**
		 * Transfer account expiration date
		 */
		public long expirationDate;

		/**
		 * Transfer account expiration type
		 */
		public String expirationType;
	}
}
