package com.pridalio.android.gamebase.auth.transfer.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * {@link com.pridalio.android.gamebase.auth.transfer.TransferAccountApi#renewTransferAccount(String, String, TransferAccountRenewConfiguration, com.pridalio.android.gamebase.auth.transfer.TransferAccountApi.RenewTransferAccountCallback)}
 * 를 호출할 때 사용할 데이터를 생성한다.
 *
 * <p>계정 재발급과 관련된 설정을 담고 있는 데이터로, {@link RenewalModeType}의 종류에 따라 두 가지의 사용법이 있다.
 * <ul>
 * <li> 자동 : {@link TransferAccountRenewConfiguration#newAutoRenewConfiguration(RenewalTargetType)} 참조</li>
 * <li> 수동 : {@link TransferAccountRenewConfiguration#newManualRenewConfiguration(String)} 또는
 * {@link TransferAccountRenewConfiguration#newManualRenewConfiguration(String, String)} 참조</li>
 * </ul></p>
 */
public final class TransferAccountRenewConfiguration extends ValueObject {

	@NonNull
	private final RenewalModeType renewalModeType;

	@NonNull
	private final RenewalTargetType renewalTargetType;

	/**
	 * Null only for AUTO configurations. The manual factories store the caller's value unchecked,
	 * and it is validated later by TransferAccountManager.isRenewConfigurationValid when the
	 * renewal is requested.
	 */
	@Nullable
	private String accountPassword;

	/**
	 * Set only by the two-argument manual factory. It is null for AUTO and for the password-only
	 * MANUAL configuration.
	 */
	@Nullable
	private String accountId;

	/**
	 * Constructor
	 */
	private TransferAccountRenewConfiguration(final RenewalModeType renewalModeType,
											  final RenewalTargetType renewalTargetType,
											  final String accountPassword,
											  final String accountId) {
		// The constructor is private, so the factories fix the only mode and target pairs: AUTO
		// with the caller's target, MANUAL with PASSWORD, and MANUAL with ID_PASSWORD.
		this.renewalModeType = renewalModeType;
		this.renewalTargetType = renewalTargetType;
		this.accountPassword = accountPassword;
		this.accountId = accountId;
	}

	/**
	 * 계정 재발급 시 설정 데이터를 생성한다.
	 *
	 * <p>{@code AUTO} 모드는 {@code ID} 혹은 {@code PASSWORD} 를 임의로 생성하는 모드로,
	 * 자동으로 생성할 대상({@link RenewalTargetType})을 정한다.</p>
	 *
	 * @param renewalTargetType 자동으로 생성할 대상
	 * @return 계정 재발급 시 설정 데이터
	 */
	public static TransferAccountRenewConfiguration newAutoRenewConfiguration(final RenewalTargetType renewalTargetType) {
		// The null password here is what lets isRenewConfigurationValid accept AUTO without a
		// regex check.
		return new TransferAccountRenewConfiguration(RenewalModeType.AUTO, renewalTargetType, null, null);
	}

	/**
	 * 계정 재발급 시 설정 데이터를 생성한다.
	 *
	 * <p>{@code MANUAL} 모드는 직접 입력한 {@code password} 와 함께 호출하는 모드로, {@link RenewalTargetType}이 {@code PASSWORD} 로 고정이 된다.
	 * 비밀번호의 경우 영문 숫자 그리고 특수기호 <code> ! @ # $ % ^ &amp; * ( ) _ + - = ~ </code> 로 구성해야 한다.</p>
	 *
	 * @param password 입력한 계정의 비밀번호
	 * @return 계정 재발급 시 설정 데이터
	 */
	public static TransferAccountRenewConfiguration newManualRenewConfiguration(final String password) {
		return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, password, null);
	}

	/**
	 * 계정 재발급 시 설정 데이터를 생성한다.
	 *
	 * <p>{@code MANUAL} 모드는 직접 입력한 {@code id} 와 {@code password} 와 함께 호출하는 모드로, {@link RenewalTargetType} 이
	 * {@code ID_PASSWORD} 로 고정이 된다.
	 * 비밀번호의 경우 영문 숫자 그리고 특수기호 <code> ! @ # $ % ^ &amp; * ( ) _ + - = ~ </code> 로 구성해야 한다.</p>
	 *
	 * @param id       설정할 계정의 ID
	 * @param password 설정할 계정의 비밀번호
	 * @return 계정 재발급 시 설정 데이터
	 */
	public static TransferAccountRenewConfiguration newManualRenewConfiguration(final String id, final String password) {
		// The constructor takes the password before the id, the reverse of this method's
		// parameters.
		return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.ID_PASSWORD, password, id);
	}

	/**
	 * Auth Account ID
	 *
	 * @return 설정한 계정의 ID, 자동으로 생성(AUTO)일 경우 null
	 */
	@Nullable
	public String getAccountId() {
		return accountId;
	}

	/**
	 * Auth Account Password
	 *
	 * @return 설정한 계정의 비밀번호, 자동으로 생성(AUTO)일 경우 null
	 */
	@Nullable
	public String getAccountPassword() {
		return accountPassword;
	}

	/**
	 * {@link RenewalModeType} 을 얻는다.
	 *
	 * @return Renewal Mode Type
	 */
	@NonNull
	public RenewalModeType getRenewalModeType() {
		return renewalModeType;
	}

	/**
	 *
	 * {@link RenewalTargetType} 을 얻는다.
	 *
	 * <p>MANUAL 모드로 사용하는 경우, 해당 값은 PASSWORD 또는 ID_PASSWORD로 고정된다.</p>
	 *
	 * @return Renewal Target Type
	 */
	@NonNull
	public RenewalTargetType getRenewalTargetType() {
		return renewalTargetType;
	}

	@Override
	public String toString() {
		return toJsonString();
	}
}
