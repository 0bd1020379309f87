package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An unchecked error that carries a domain, a code, an optional extras map and a cause chain.
 * toString() returns its JSON form.
 */
@SuppressWarnings("WeakerAccess")
public class GamebaseException extends RuntimeException {

    private static final int DEFAULT_THROWABLE_ERROR_CODE = -1;
    static final long serialVersionUID = 1L;

    protected final String mDomain;
    protected final int mCode;
    /**
     * This stays null until the first putExtra or putExtras call. getExtra and toJson treat null
     * as having no extras.
     */
    protected Map<String, Object> mExtras;

    public GamebaseException(String domain, final int code, final String message) {
        super(message);
        mDomain = domain;
        mCode = code;
    }

    public GamebaseException(String domain, final int code, final String message, final Throwable cause) {
        super(message, cause);
        mDomain = domain;
        mCode = code;
    }

    /**
     * Java picks the non-varargs constructors first. A call with a Throwable as the fourth
     * argument therefore sets the cause; it is not used as a format argument.
     */
    public GamebaseException(String domain, final int code, final String format, Object... args) {
        this(domain, code, String.format(format, args));
    }

    /**
     * With no explicit message, Throwable takes the cause's toString() as the message, or null
     * when the cause is null.
     */
    public GamebaseException(String domain, final int code, final Throwable cause) {
        super(cause);
        mDomain = domain;
        mCode = code;
    }

    /**
     * 이 예외에 설정된 에러의 코드를 반환한다.
     *
     * @return 예외의 코드
     * @see #getDetailCode() 내부 예외에 설정된 코드를 반환하는 메서드
     */
    public int getCode() {
        return mCode;
    }

    /**
     * 예외의 내부 예외에 설정된 코드를 반환한다.
     * 내부 예외가 GamebaseException 이 아니면 0 을 반환한다.
     *
     * @return 예외의 내부 예외에 설정된 코드
     * @see #getCode() 예외 자신에게 설정된 코드를 반환하는 메서드
     */
    public int getDetailCode() {
        int detailErrorCode = 0;

        Throwable error = getCause();
        // A cause that is not a GamebaseException yields 0 here, even if it has a code of its own.
        if (error instanceof GamebaseException && !isCauseIsMe()) {
            detailErrorCode = ((GamebaseException) error).getCode();
        }

        return detailErrorCode;
    }

    /**
     * 예외의 내부 예외에 설정된 domain 값을 반환한다.
     *
     * @return 예외의 내부 예외에 설정된 domain 값
     * @see #getDomain() 예외 자신에게 설정된 domain 값을 반환하는 메서드
     */
    @Nullable
    public String getDetailDomain() {
        String detailDomain = null;

        Throwable error = getCause();
        if (error instanceof GamebaseException && !isCauseIsMe()) {
            detailDomain = ((GamebaseException) error).getDomain();
        }

        return detailDomain;
    }

    /**
     * 예외의 내부 예외에 설정된 message 값을 반환한다.
     *
     * @return 예외의 내부 예외에 설정된 message 값
     * @see #getMessage() 예외 자신에게 설정된 message 값을 반환하는 메서드
     */
    @Nullable
    public String getDetailMessage() {
        String detailMessage = null;

        Throwable error = getCause();
        // Unlike getDetailCode and getDetailDomain, this reads the message of any Throwable cause.
        // It is null only when there is no cause.
        if (error != null) {
            detailMessage = error.getMessage();
        }

        return detailMessage;
    }

    /**
     * @return 에러의 domain
     * @see #getMessage() 이 값들을 설명하는 메시지를 반환는다.
     * @see #GamebaseException(String, int, String, Throwable cause) 이 값들이 설정이 되며 생성자다.
     */
    public String getDomain() {
        return mDomain;
    }

    /**
     * @param key 추가로 예외와 연관된 정보를 담은 맵에서 조회할 키 값
     * @return 예외와 연관된 정보를 담은 맵에서 key 로 조회한 값
     */
    public Object getExtra(String key) {
        if(mExtras == null) {
            return null;
        } else {
            return mExtras.get(key);
        }
    }

    /**
     * 예외를 설명하는 메시지를 반환한다. 로그와같은 용도로 사용한다.
     * 사용자가 예외를 처리할때는 예외의 code 와 domain 에 따라 처리해야 한다.
     *
     * @return 예외를 설명하는 메시지
     * @see #getCode() 사용자가 예외를 처리할때 라우팅을 위해 사용하는 코드
     * @see #getDomain() 사용자가 예외를 처리할때 라우팅을 위해 사용하는 domain
     */
    @Override
    public String getMessage() {
        return super.getMessage();
    }

    /**
     * 추가로 예외와 연관된 정보를 추가하는 메서드
     */
    public void putExtra(String key, Object value) {
        if (mExtras == null) {
            mExtras = new HashMap<String, Object>();
        }

        mExtras.put(key, value);
    }

    /**
     * 추가로 예외와 연관된 맵을 추가하는 메서드
     * 이 메서드를 직접 사용하는 시점의 mExtras 값과 병합되므로 주의해서 사용해야한다.
     */
    public void putExtras(Map<String, Object> map) {
        if (mExtras == null) {
            mExtras = new HashMap<String, Object>();
        }

        // Keys already present are overwritten by the values in map.
        mExtras.putAll(map);
    }

    private boolean isCauseIsMe() {
        return getCause() == this;
    }

    @NonNull
    private JSONObject causeToJson(@NonNull Throwable t) throws JSONException {
        JSONObject result;

        if (t instanceof GamebaseException) {
            result = ((GamebaseException)t).toJson();
        } else {
            result = new JSONObject();
            result.put("domain", t.getClass().toString());
            result.put("code", DEFAULT_THROWABLE_ERROR_CODE);
            result.put("message", t.getMessage());

            Throwable cause = t.getCause();
            if (cause != null && cause != t) {
                result.put("error", causeToJson(cause));
            }
        }

        return result;
    }

    @NonNull
    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put("domain", getDomain());
            result.put("code", getCode());
            result.put("message", getMessage());

            if (mExtras != null && !mExtras.isEmpty()) {
                JSONObject extras = new JSONObject();
                boolean hasExtras = false;

                for(final String key : mExtras.keySet()) {
                    // Any key equal to "transactionId", ignoring case, goes to the top level and
                    // not into "extras". For example, {transactionId: "t", k: 1} gives a top-level
                    // transactionId plus extras {k: 1}. "extras" is written only when at least one
                    // other key exists.
                    if (key.equalsIgnoreCase("transactionId")) {
                        result.put(key, mExtras.get(key));
                    } else {
                        extras.put(key, mExtras.get(key));
                        hasExtras = true;
                    }
                }

                if (hasExtras) {
                    result.put("extras", extras);
                }
            }

            final Throwable cause = getCause();
            if (cause != null && isCauseIsMe() == false) {
                result.put("error", causeToJson(cause));
            }
        } catch (Exception e) {
            Logger.e("ContentValues", Log.getStackTraceString(e));
        }

        return result;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    public String toPrettyJsonString() {
        String result = null;

        try {
            // Indents by 2 spaces. Returns null when JSON output fails.
            result = toJson().toString(2);
        } catch (JSONException e) {
            Logger.e("ContentValues", Log.getStackTraceString(e));
        }

        return result;
    }

    @Override
    public String toString() {
        // Logging or concatenating this exception prints its JSON, not the usual class-and-message
        // form.
        return toJsonString();
    }
}
