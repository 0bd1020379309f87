/*
 * Sends transfer-account requests through the shared web socket requester and turns the replies
 * into callback results. Each public method builds its own request object, adding the app id and
 * app version stored at construction. Each response handler checks three things in the same order:
 * a transport error, then an unsuccessful server response turned into an exception by
 * AuthExceptionUtil, then parsing of the payload into a value object. Every failure path passes
 * null as the first callback argument. Renewal checks its configuration before sending anything,
 * while the IdP-login transfer parses the whole response into an AuthToken and can attach failure
 * details to its exception.
 */
package com.pridalio.android.gamebase.auth.transfer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.auth.AuthExceptionUtil;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.GetTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.IssueTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.RenewTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.TransferAccountWithIdPLoginRequest;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountFailInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.websocket.LaunchingResult;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.response.ResponseCallback;
import com.pridalio.android.gamebase.response.ServerResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Transfer account related Implementation.
 */
public final class TransferAccountManager implements TransferAccountApi {

    public static final String FAIL_TRANSFER_ACCOUNT_KEY = "failTransferAccount";
    // 비밀번호 문자열 검증하기 위한 패턴 문자열
    public static final String PASSWORD_PATTERN = "[a-zA-Z0-9\\!@#\\$%\\^&*()_\\+\\-\\=~]*";

    // final field
    private final GamebaseWebSocketManager requester;
    /**
     * appId and appVersion are passed unchanged into every request constructor in this class.
     */
    private final String appId;
    private final String appVersion;

    /**
     * constructor
     *
     * @param requester  the request manage
     * @param appId      the game id
     * @param appVersion the app version
     */
    public TransferAccountManager(GamebaseWebSocketManager requester,
                                  final String appId,
                                  final String appVersion) {
        this.requester = requester;
        this.appId = appId;
        this.appVersion = appVersion;
    }

    @Override
    public void askTransferAccount(@NonNull String providerId,
                                    @NonNull String accessToken,
                                    @NonNull final AskTransferAccountCallback callback) {

        Logger.d("AuthTransfer", "askTransferAccount()");

        // Creates server request
        GetTransferAccountRequest request = new GetTransferAccountRequest(providerId, accessToken, appId, appVersion);

        // Requests
        requester.request(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull LaunchingResult launchingResult,
                                   @Nullable ServerResponse response,
                                   @Nullable GamebaseException error) {

                // The transport error is checked first because response may be null in that case,
                // and the return keeps the later branches from dereferencing it.
                if (error != null) {
                    Logger.d("AuthTransfer", "askTransferAccount failed(" + error.toString() + ").");
                    callback.onFailure(null, error);
                    return;
                }

                // Reaching this branch relies on response being non-null whenever error is null; a
                // server-side rejection is reported through onFailure and is never parsed.
                if (!response.isSuccessful()) {
                    Logger.v("AuthTransfer", "Request askTransferAccount failed (" + response.getJson() + ")");
                    GamebaseException exception = AuthExceptionUtil.createException("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", "getTransferAccount", response);
                    callback.onFailure(null, exception);
                    return;
                }

                // Only the transfer section of the response is parsed, by serializing it back to a
                // JSON string and then reading it as TransferAccountInfo. Because onSuccess sits
                // inside the try, an exception thrown by the caller's own onSuccess is also caught
                // and reported as INVALID_JSON_FORMAT through onFailure.
                try {
                    // Server parsing
                    TransferAccountInfo transferAccountInfo = ValueObject.fromJson(JsonUtil.toJSONString(response.getTransfer()), TransferAccountInfo.class);
                    callback.onSuccess(transferAccountInfo);
                } catch (Exception e) {
                    Logger.e("AuthTransfer", "An exception occur when try to askTransferAccount : " + e.getMessage());
                    GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", GamebaseError.INVALID_JSON_FORMAT, e);
                    callback.onFailure(null, exception);
                }
            }
        });
    }

    /**
     * Same order as askTransferAccount: transport error, then server failure, then parsing of the
     * transfer section.
     */
    @Override
    public void issueTransferAccount(@NonNull String providerId,
                                      @NonNull String accessToken,
                                      @NonNull final IssueTransferAccountCallback callback) {

        Logger.d("AuthTransfer", "issueTransferAccount()");

        // Creates server request
        IssueTransferAccountRequest request = new IssueTransferAccountRequest(providerId, accessToken, appId, appVersion);

        // Requests
        requester.request(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull LaunchingResult launchingResult,
                                   @Nullable ServerResponse response,
                                   @Nullable GamebaseException error) {

                if (error != null) {
                    Logger.d("AuthTransfer", "issueTransferAccount failed(" + error.toString() + ").");
                    callback.onFailure(null, error);
                    return;
                }

                if (!response.isSuccessful()) {
                    Logger.v("AuthTransfer", "Request issueTransferAccount failed (" + response.getJson() + ")");
                    // The label passed here identifies this operation in the exception built from
                    // the server response.
                    GamebaseException exception = AuthExceptionUtil.createException("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", "issueTransferAccount", response);
                    callback.onFailure(null, exception);
                    return;
                }

                // Same parse-and-deliver pattern as askTransferAccount, so an exception from
                // either the conversion or the caller's onSuccess ends in onFailure with
                // INVALID_JSON_FORMAT.
                try {
                    // Server parsing
                    TransferAccountInfo transferAccountInfo = ValueObject.fromJson(JsonUtil.toJSONString(response.getTransfer()), TransferAccountInfo.class);
                    callback.onSuccess(transferAccountInfo);
                } catch (Exception e) {
                    Logger.e("AuthTransfer", "An exception occur when try to issueTransferAccount : " + e.getMessage());
                    GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", GamebaseError.INVALID_JSON_FORMAT, e);
                    callback.onFailure(null, exception);
                }

            }
        });
    }

    @Override
    public void renewTransferAccount(final String providerId,
                                      final String accessToken,
                                      final TransferAccountRenewConfiguration transferAccountRenewConfiguration,
                                      final RenewTransferAccountCallback callback) {

        // All four values are read before validation; for configurations built by
        // newAutoRenewConfiguration, accountId and password are null and are sent as such.
        final RenewalModeType renewalModeType = transferAccountRenewConfiguration.getRenewalModeType();
        final RenewalTargetType renewalTargetType = transferAccountRenewConfiguration.getRenewalTargetType();
        final String accountId = transferAccountRenewConfiguration.getAccountId();
        final String password = transferAccountRenewConfiguration.getAccountPassword();

        Logger.d("AuthTransfer", "renewTransferAccount()");

        // Validation fails synchronously through the callback and no request is sent. For example,
        // the manual password "abc 123" contains a space, does not match the pattern and yields
        // INVALID_PARAMETER.
        if (!isRenewConfigurationValid(transferAccountRenewConfiguration)) {
            callback.onFailure(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", GamebaseError.INVALID_PARAMETER,
                    "The Account Password should be alphabet or number or one of the !@#$%^&*()_+-=."));
            return;
        }


        // The request carries the mode and target from the configuration, so the server receives
        // PASSWORD or ID_PASSWORD for manual configurations and the caller's chosen target for
        // AUTO.
        RenewTransferAccountRequest request = new RenewTransferAccountRequest(
                providerId,
                accessToken,
                renewalModeType,
                renewalTargetType,
                accountId,
                password,
                appId,
                appVersion);

        // Requests
        requester.request(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull LaunchingResult launchingResult,
                                   @Nullable ServerResponse response,
                                   @Nullable GamebaseException error) {
                if (error != null) {
                    Logger.d("AuthTransfer", "renewTransferAccount failed(" + error.toString() + ").");
                    callback.onFailure(null, error);
                    return;
                }

                if (!response.isSuccessful()) {
                    Logger.v("AuthTransfer", "renewTransferAccount failed.(" + response.getJson() + ").");
                    GamebaseException exception = AuthExceptionUtil.createException("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", "renewTransferAccount", response);
                    callback.onFailure(null, exception);
                    return;
                }

                // The result is parsed from the transfer section, just as in ask and issue.
                try {
                    // Server parsing
                    TransferAccountInfo transferAccountInfo = ValueObject.fromJson(JsonUtil.toJSONString(response.getTransfer()), TransferAccountInfo.class);
                    callback.onSuccess(transferAccountInfo);
                } catch (Exception e) {
                    Logger.e("AuthTransfer", "An exception occurred from renewTransferAccount : " + e.getMessage());
                    GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", GamebaseError.INVALID_JSON_FORMAT, e);
                    callback.onFailure(null, exception);
                }
            }
        });
    }

    @Override
    public void requestTransferAccountWithIdpLogin(final String providerId,
                                                    final String accessToken,
                                                    AuthProviderConfiguration authProviderConfiguration,
                                                    final AuthCredential authCredential,
                                                    final IdpLoginTransferCallback callback) {

        Logger.d("AuthTransfer", "requestTransferAccountWithIdpLogin()");

        // The IdP configuration and credential travel with the request alongside the provider id
        // and access token.
        TransferAccountWithIdPLoginRequest request =
                new TransferAccountWithIdPLoginRequest(providerId, accessToken, authProviderConfiguration, authCredential, appId, appVersion);

        // Requests
        requester.request(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull LaunchingResult launchingResult,
                                   @Nullable ServerResponse response,
                                   @Nullable GamebaseException error) {
                if (error != null) {
                    Logger.d("AuthTransfer", "requestTransferAccountWithIdpLogin failed(" + error.toString() + ").");
                    callback.onFailure(null, error);
                    return;
                }

                // On a server rejection, this path also tries to attach structured failure details
                // to the exception before reporting it.
                if (!response.isSuccessful()) {
                    Logger.v("AuthTransfer", "requestTransferAccountWithIdpLogin failed.(" + response.getJson() + ").");
                    GamebaseException exception = AuthExceptionUtil.createException("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", "transferAccountWithIdPLogin", response);
                    // The inner try makes a malformed failTransferAccount section only get logged;
                    // onFailure below still runs with the exception, just without the extra.
                    try {
                        if (response.getFailTransferAccount() != null) {
                            String failTransferAccount = JsonUtil.toJSONString(response.getFailTransferAccount());
                            TransferAccountFailInfo transferAccountFailInfo = ValueObject.fromJson(failTransferAccount, TransferAccountFailInfo.class);
                            // Callers retrieve this object with TransferAccountFailInfo.from,
                            // which returns null when the extra is absent or cannot be cast.
                            exception.putExtra(FAIL_TRANSFER_ACCOUNT_KEY, transferAccountFailInfo);
                            Logger.d("AuthTransfer", transferAccountFailInfo.toString());
                        }
                    } catch (Exception e) {
                        Logger.e("AuthTransfer", "Exception occur when parsing requestTransferAccountWithIdpLogin field(" + e.getMessage() + ")");
                    }
                    callback.onFailure(null, exception);
                    return;
                }

                // Unlike the other three operations, the entire response JSON is parsed as an
                // AuthToken rather than only a sub-section.
                try {
                    // Server parsing
                    AuthToken transferAuthToken = ValueObject.fromJson(response.getJson(), AuthToken.class);
                    callback.onSuccess(transferAuthToken);
                } catch (Exception e) {
                    Logger.e("AuthTransfer", "An exception occurred from requestTransferAccountWithIdpLogin : " + e.getMessage());
                    GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", GamebaseError.INVALID_JSON_FORMAT, e);
                    callback.onFailure(null, exception);
                }

            }
        });
    }

    /**
     * 계정 재발급 (Renewal Transfer Account) 과 관련된 설정이 유효한지 확인한다.
     *
     * @param transferAccountRenewConfiguration 계정 재발급과 관련된 설정 데이터
     * @return 계정 재발급 설정의 유효성 여부
     */
    public boolean isRenewConfigurationValid(final TransferAccountRenewConfiguration transferAccountRenewConfiguration) {
        // Because && binds tighter than ||, this reads as (password null and mode AUTO) or
        // password valid. An AUTO configuration with a null password returns true without calling
        // isValidPassword. A MANUAL configuration with a null password reaches Pattern.matcher
        // with null, which throws NullPointerException.
        return transferAccountRenewConfiguration.getAccountPassword() == null && transferAccountRenewConfiguration.getRenewalModeType() == RenewalModeType.AUTO ||
                isValidPassword(transferAccountRenewConfiguration.getAccountPassword());
    }

    /**
     * 비밀번호 문자열의 유효성을 검증한다.
     *
     * @param password 검증할 문자열
     * @return 주어진 문자열이 유효하면 true, 그렇지 않으면 false
     */
    public boolean isValidPassword(final String password) {
        // The pattern is compiled again on every call. matches() requires the whole string to
        // consist of letters, digits and the listed symbols, so "Pass_1!" passes and "pass word"
        // fails. Because of the * quantifier, an empty string also passes.
        final Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        final Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }
}
