package com.pridalio.android.push.flow;

import android.content.Context;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushService;
import com.pridalio.android.push.QueryTokenInfoCallback;
import com.pridalio.android.push.ToastPushAgreement;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.TokenInfo;
import com.pridalio.android.push.UpdateTokenInfoCallback;
import com.pridalio.android.push.UpdateTokenInfoParams;
import com.pridalio.android.push.ttia.ResultCallback;
import com.pridalio.android.push.ttia.PushApiClient;
import com.pridalio.android.push.ttia.QueryRequest;
import com.pridalio.android.push.ttia.RegisterRequest;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.util.DeviceIdUtils;
import com.pridalio.android.util.UiThreadHelper;

/**
 * This class queries the current token info and registers it again with the updated values.
 *
 * 이 클래스는 현재 token 정보를 조회한 뒤 변경된 값으로 다시 등록하여 token 정보를 업데이트하는 역할을 수행합니다.
 */
public final class UpdateTokenInfoFlow implements PushFlow
{
    @NonNull private final Context context;
    @NonNull private final PushService pushService;
    @NonNull private final UpdateTokenInfoParams params;
    @NonNull private final UpdateTokenInfoCallback callback;

    /**
     * 생성자
     * @param context 어플리케이션 컨텍스트
     * @param pushService PushService
     * @param params UpdateTokenInfoParams
     * @param callback UpdateTokenInfoCallback
     */
    public UpdateTokenInfoFlow(@NonNull Context context,
                               @NonNull PushService pushService,
                               @NonNull UpdateTokenInfoParams params,
                               @NonNull UpdateTokenInfoCallback callback) {
        this.context = context;
        this.pushService = pushService;
        this.params = params;
        this.callback = callback;
    }

    /**
     * Build register request.
     *
     * @param tokenInfo 조회한 토큰 정보
     * @return RegisterRequest 토큰 등록 요청 전문
     */
    private RegisterRequest buildRegisterRequest(@NonNull TokenInfo tokenInfo) {
        // Each field takes the value from params and falls back to the queried token info, so a
        // null param keeps the current value. For example, params with only country "KR"
        // re-register with the old user id, language, time zone and agreement.
        String userId = (params.getUserId() != null) ? params.getUserId() : tokenInfo.getUserId();
        String country = (params.getCountry() != null) ? params.getCountry() : tokenInfo.getCountry();
        String language = (params.getLanguage() != null) ? params.getLanguage() : tokenInfo.getLanguage();
        String timeZone = (params.getTimeZone() != null) ? params.getTimeZone() : tokenInfo.getTimeZone();
        ToastPushAgreement agreement =
                (params.getAgreement() != null) ?
                        params.getAgreement() :
                        tokenInfo.getAgreement();

        // The token and push type always come from the queried info and cannot be changed by this
        // flow. The device id is read from the device again on every update.
        return RegisterRequest.builder(tokenInfo.getToken())
                              .deviceId(DeviceIdUtils.getDeviceId(context))
                              .pushType(tokenInfo.getPushType())
                              .uid(userId)
                              .country(country)
                              .language(language)
                              .timezoneId(timeZone)
                              .agreement(agreement)
                              .build();
    }

    /**
     * 이전 토큰 정보를 요청합니다.
     */
    private void queryTokenInfo() {
        new QueryTokenInfoFlow(context, pushService, new QueryTokenInfoCallback() {
            @Override
            public void onQuery(@NonNull PushResult pushResult, @Nullable TokenInfo tokenInfo) {
                // A successful result that carries no token info is treated as a failure, and the
                // original result is passed on unchanged.
                if (!pushResult.isSuccess() || tokenInfo == null)
                {
                    // 실패시 Callback 호출
                    notifyResult(pushResult, null);
                    return;
                }

                RegisterRequest request = buildRegisterRequest(tokenInfo);

                // register token info
                updateToken(tokenInfo, request);
            }
        }).execute();
    }

    /**
     * Send update token info request.
     *
     * 토큰 정보를 Push 서버로 전송합니다.
     *
     * @param tokenInfo 토큰 정보
     * @param request 토큰 업데이트 요청 전문
     */
    private void updateToken(@NonNull final TokenInfo tokenInfo, @NonNull final RegisterRequest request) {
        final PushPreferences preferences = PushPreferences.getPreferences(context);
        final String key = preferences.getAppKey();
        final ServiceZone serviceZone = preferences.getServiceZone();

        // This check runs only after the first query has returned. Without an app key and a
        // service zone no register call is made, and code 100 is reported.
        if (TextUtils.isEmpty(key) || serviceZone == null) {
            // 초기화 되지 않는 경우
            notifyResult(new PushResult(100,
                    "You must initialize the ToastPush by calling ToastPush.initialize(...)."), null);
            return;
        }

        PushApiClient registerClient = new PushApiClient(context, serviceZone);
        registerClient.register(key, request, new ResultCallback<String>() {
            @Override
            public void onFailure(ToastPushException e) {
                // 토큰 등록 실패시
                PushResult result = new PushResult(104, e.getMessage(), e);
                notifyResult(result, null);
            }

            @Override
            public void onSuccess(String deviceId) {
                // 토큰 등록 성공시
                // 사용자 정보 저장
                preferences.putUserId(request.getUid());
                preferences.putCountry(request.getCountry());
                preferences.putLanguage(request.getLanguage());
                preferences.putAgreement(context, tokenInfo.getPushType(), request.getAgreement());

                // 등록된 토큰 정보 조회
                QueryRequest deviceRequest = new QueryRequest(deviceId, tokenInfo.getPushType());
                PushApiClient queryClient = new PushApiClient(context, serviceZone);
                queryClient.query(key, deviceRequest, new ResultCallback<TokenInfo>() {
                    @Override
                    public void onFailure(ToastPushException e) {
                        // 토큰 정보 조회 실패시
                        PushResult result = new PushResult(104, e.getMessage(), e);
                        notifyResult(result, null);
                    }

                    @Override
                    public void onSuccess(TokenInfo info) {
                        // 토큰 정보 조회 성공시
                        notifyResult(PushResult.newSuccess(), info);
                    }
                });
            }
        });
    }

    /**
     * Notify result to UpdateTokenInfoCallback.onUpdate()
     *
     * @param pushResult 결과 코드 및 메시지
     * @param tokenInfo 토큰 정보
     */
    private void notifyResult(@NonNull final PushResult pushResult, @Nullable final TokenInfo tokenInfo) {
        // 결과 전달
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every path in this flow ends in one call here, and the callback runs on the UI
                // thread whichever thread finished the request.
                callback.onUpdate(pushResult, tokenInfo);
            }
        });
    }

    @Override
    @AnyThread
    public void execute() {

        // This returns at once; the rest of the flow runs through callbacks.
        queryTokenInfo();
    }
}
