package com.pridalio.android.iap.mobill;

import android.support.annotation.Nullable;

/**
 * Outcome of a call: an int code plus an optional message and cause. Only RESULT_OK (0) is
 * success; every other code, listed here or not, is a failure. DEVELOPER_ERROR equals the fallback
 * that MobillResponse uses for an unreadable resultCode.
 */
public class MobillResult {
    /** 요청 성공 */
    public static final int RESULT_OK = 0x00000000;

    /** 로컬 네트워크 통신 검증 에러 */
    public static final int NETWORK_ERROR = 0x00000001;

    /** 로컬 개발자 실수 */
    public static final int DEVELOPER_ERROR = 0x00000009;

    /** 비활성화 된 게임앱 */
    public static final int INACTIVATED_APP = 0x00000008;

    /** 알수 없는 에러 */
    public static final int UNKNOWN = 0x0000270F;

    /** 미성년자 구매 제한 에러 */
    public static final int UNDER_AGE_NOT_PERMITTED = 0x00000459;

    /** Request parameters are invalid */
    public static final int INVALID_PARAMETERS = 0x0000044C;

    /** 게임의 정산 설정 값이 부정확 할때 발생 */
    public static final int VALIDATION_FAILED_APPSEQ = 0x000004B2;

    /** validation check error */
    public static final int VALIDATION_FAILED_APPKEY = 0x000004B1;

    /** 아이템 값이 없을때 발생 */
    public static final int VALIDATION_FAILED_ITEMSEQ = 0x000004B3;

    /** 이미 소비된 상품 */
    public static final int ALREADY_CONSUMED = 0x0000139A;

    /** 유효하지 않은 구입 토큰 */
    public static final int PURCHASE_TOKEN_INVALID = 0x00001392;

    /* 로컬 JSON 파싱 실패 */
    public static final int COULD_NOT_PARSE_REQUEST = 0x000026FC;

    public static final int FAIL_PROCESS_VERIFY = 0x00000452;

    public static final int EXCHANGE_RATE_INVALID = 0x00001389;

    /* 웹스토어 결제 서버 에러 */
    public static final int FAIL_PROCESS_DATABASE = 0x0000138A;

    /* 암호화 인증 에러 */
    public static final int INVALID_AUTHENTICATED = 0x0000138B;

    /* 게임 하생 ip 허용 안됨 */
    public static final int INVALID_ALLOWED_IP = 0x0000138C;
    public static final int MARKET_UNSUPPORTED_PROCESS = 0x0000138E;

    /* 웹 스토어 결제 서버 에러 */
    public static final int FAIL_PROCESS_RESERVE = 0x0000138F;

    public static final int INVALID_PAYMENT_STATUS = 0x0000138D;

    /* 마일리지 적립 이상 */
    public static final int MILEAGE_ACCESS_FAILED = 0x00001390;
    public static final int MILEAGE_FAIL_CODE = 0x00001391;

    /** 재화 타입이 일치하지 않음 */
    public static final int ERP_CURRENCY_ERROR = 0x00001393;

    /** 구글플레이 영수증이 형식과 맞지 않는 경우 */
    public static final int MARKET_GOOGLE_INVALID_REQUEST = 0x00001395;

    /** 애플 App Store 영수증이 형식과 맞지 않는 경우, 웹스토어 서버에 등록된 sandbox, release 모드와 삭제 */
    public static final int MARKET_APPLE_IN_APP_NOT_MATCHED = 0x00001396;

    /** 페이스북 SDK 처리 결과가 정상이 아닌 경우 */
    public static final int MARKET_FACEBOOK_PROCESS_ERROR = 0x00001397;

    /** 환불 처리된 상태의 결제 정보 */
    public static final int REFUNDED_PAYMENT = 0x000013A1;

    /** 02-tstore 결제키 이상 */
    public static final int MARKET_TSTORE_INVALID_SIGNDATA = 0x00001394;

    /** 빌링 요청 숫자가 허용범위를 넘음 */
    public static final int BILLING_EXCEED_LIMIT = 0x0000044F;

    /** 보호자의 동의 필요 */
    public static final int BILLING_NEED_PARENT_AGREE = 0x0000044D;

    /** 결제사 동의 필요 */
    public static final int BILLING_NEED_PAYMENT_AGREE = 0x0000044E;

    /** 로컬 구매 프로세스 에러 */
    public static final int BILLING_PROCESS_FAILED = 0x00000450;

    public static final int BILLING_INVALID_RESULT = 0x00000836;

    public static final int KAKAOSHOP_HEALTHCHECK_INVALID_PARAM = 0x00000BB9;

    public static final int CONSUME_FAILED = 0x00001388;

    public static final int CONSUMABLE_LIST = 0x00001398;

    public static final int ALREADY_PURCHASED = 0x00001399;

    public static final int ALREADY_CONSUMED_PAYMENT = 0x000013A0;

    public static final int REDBEAN_PURCHASE_CALLBACK_NOT_ARRIVED = 0x000013B2;

    /** ONGATE MESSAGE ... */
    public static final int ONGATE_API_CANNOT_LOAD_APP_INFO = 0x00000CE4;
    public static final int ONGATE_API_FAIL = 0x00000CE5;
    public static final int ONGATE_API_SIGNATURE_INVALID = 0x00000D49;
    public static final int ONGATE_API_ONCASH_INSUFFICIENT = 0x00000D4A;
    public static final int ONGATE_API_TRANSACTION_ID_INVALID = 0x00000D4B;
    public static final int ONGATE_API_FAILED_GET_ITEM_PRICE = 0x00000D4C;

    public static final int HTTP_ACCESS_ERROR = 0x0000083E;

    /** 콘텐츠 타입이 지원되지 않음 */
    public static final int HTTP_CONTENT_TYPE_NOT_SUPPORT = 0x0000083F;

    /** 지원하지 않는 HTTP 메소드를 호출 */
    public static final int HTTP_REQUEST_METHOD_NOT_SUPPORT = 0x00000840;


    @Nullable
    private final  Throwable cause;

    private final int code;

    @Nullable
    private final String message;

    MobillResult(int code, @Nullable String message) {
        this(code, message, null);
    }

    /**
     * No validation: any int is accepted as the code, and message and cause may both be null.
     */
    MobillResult(int code, @Nullable String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isSuccess() {
        return code == RESULT_OK;
    }

    @Override
    public String toString() {
        // For example, code 0 with no message or cause gives "code: 0, message: null, cause:
        // null".
        return "code: " + code + ", message: " + message + ", cause: " + cause;
    }
}
