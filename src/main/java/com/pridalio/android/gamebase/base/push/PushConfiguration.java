package com.pridalio.android.gamebase.base.push;

import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 푸시 연동 설정값
 *
 */
public class PushConfiguration extends ValueObject {
    /**
     * 앱에 푸시 노티 설정 여부
     */
    public boolean pushEnabled;

    /**
     * 광고성 정보 수신 동의 여부
     */
    public boolean adAgreement;

    /**
     * 광고성 정보 수신 동의 여부 - 야간 포함
     */
    public boolean adAgreementNight;

    /**
     * (optional) 푸시 발송 규칙을 따르기 위한 디바이스 언어
     */
    @Nullable
    public String displayLanguageCode;

    /**
     * Hidden so callers go through the public constructors, which both set every field through
     * Initialize.
     */
    private PushConfiguration() {
    }

    /**
     * <p>
     * 푸시 상태 간주
     * </p>
     *
     * @param pushEnabled
     * @param adAgreement
     * @param adAgreementNight
     */
    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        // displayLanguageCode is left null; it is the only optional value.
        Initialize(pushEnabled, adAgreement, adAgreementNight, null);
    }

    /**
     * <p>
     * 푸시 상태 간주
     * </p>
     *
     * @param pushEnabled
     * @param adAgreement
     * @param adAgreementNight
     * @param displayLanguageCode
     */
    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight,
            String displayLanguageCode) {
        Initialize(pushEnabled, adAgreement, adAgreementNight, displayLanguageCode);
    }

    /**
     * Package-private, so code in this package can reassign all four values after construction. A
     * null displayLanguageCode is stored as is.
     */
    void Initialize(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight,
            @Nullable String displayLanguageCode) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
        this.displayLanguageCode = displayLanguageCode;
    }
}
