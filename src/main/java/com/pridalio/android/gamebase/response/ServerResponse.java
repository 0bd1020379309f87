/*
 * Parses one raw JSON server reply into read-only fields and keeps the original text. The header
 * object and its isSuccessful, resultCode and resultMessage entries are required, so the
 * constructor throws JSONException when any of them is missing. Every other field is optional and
 * is left null or false when absent. traceError, authPolicy, transactionId and the server-push
 * block come from the header, while result, popup, transfer and failTransferAccount come from the
 * top-level object. Two helpers turn authPolicy into reset decisions with fixed defaults.
 */
package com.pridalio.android.gamebase.response;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {
    public static final String RESULT_CODE_KEY = "resultCode";
    public static final String RESULT_MESSAGE_KEY = "resultMessage";
    public static final String TRACE_ERROR_KEY = "traceError";
    public static final String THROW_POINT_KEY = "throwPoint";
    /**
     * RESULT_CODE_KEY and TRACE_ERROR_RESULT_CODE_KEY hold the same key string, as do the two
     * result-message keys.
     */
    public static final String TRACE_ERROR_RESULT_CODE_KEY = "resultCode";
    public static final String TRACE_ERROR_RESULT_MESSAGE_KEY = "resultMessage";
    public static final String PRODUCT_ID_KEY = "productId";
    public static final String HEADER_KEY = "header";
    public static final String TRANSACTION_ID_KEY = "transactionId";
    public static final String SERVER_PUSH_KEY = "serverPush";
    public static final String DISCONNECT_KEY = "disconnect";
    public static final String LOGOUT_KEY = "logout";
    public static final String STOP_HEARTBEAT_KEY = "stopHeartbeat";
    /**
     * SERVER_PUSH_POPUP_KEY and POPUP_KEY share a string but are looked up in different objects:
     * the first inside header.serverPush, the second at the top level of the reply.
     */
    public static final String SERVER_PUSH_POPUP_KEY = "popup";
    public static final String POPUP_KEY = "popup";
    public static final String STAMP_KEY = "stamp";
    public static final String TYPE_KEY = "type";
    public static final String VERSION_KEY = "version";
    public static final String IS_SUCCESSFUL_KEY = "isSuccessful";
    public static final String RESULT_KEY = "result";

    public static final String AUTH_POLICY_KEY = "authPolicy";
    public static final String RESET_LAST_LOGGED_IN_PROVIDER_KEY = "resetLastLoggedInProvider";
    public static final String RESET_AUTH_TOKEN_KEY = "resetAuthToken";

    public static final String TRANSFER_KEY = "transfer";
    public static final String FAIL_TRANSFER_ACCOUNT_KEY = "failTransferAccount";

    /**
     * Defaults returned by the authPolicy helpers when the policy or its key is missing.
     */
    public static final boolean FLAG_ON = true;
    public static final boolean FLAG_OFF = false;

    /**
     * The unmodified input text; getJson and toString both return it.
     */
    private final String json;

    private final boolean successful;
    private final int resultCode;
    private final String resultMessage;

    private final Map<String, Object> traceError;

    private final String transactionId;

    private final boolean hasServerPush;
    private final String serverPushType;
    private final String serverPushVersion;
    private final String serverPushStamp;
    private final boolean serverPushDisconnect;
    private final boolean serverPushStopHeartbeat;
    private final boolean serverPushPopup;
    private final boolean serverPushLogout;

    private final String result;
    private final Map<String, Object> popup;
    private final Map<String, Object> transfer;
    private final Map<String, Object> failTransferAccount;

    private final Map<String, Object> authPolicy;

    public ServerResponse(@NonNull String serverResponseJson) throws JSONException {
        JSONObject responseObject = new JSONObject(serverResponseJson);
        JSONObject header = responseObject.getJSONObject(HEADER_KEY);

        // Required header entries: a missing key makes the getter throw JSONException, which
        // escapes the constructor and no object is built.
        successful = header.getBoolean(IS_SUCCESSFUL_KEY);
        resultCode = header.getInt(RESULT_CODE_KEY);
        resultMessage = header.getString(RESULT_MESSAGE_KEY);

        Map<String, Object> traceErrorMap = null;
        // Optional maps are read inside try blocks that catch any Exception, so a missing key, a
        // non-object value or a failed conversion all leave the field null.
        try {
            traceErrorMap = JsonUtil.toMap(header.getJSONObject(TRACE_ERROR_KEY));
        } catch (Exception exception) { }
        traceError = traceErrorMap;

        Map<String, Object> authPolicyMap = null;
        try {
            authPolicyMap = JsonUtil.toMap(header.getJSONObject(AUTH_POLICY_KEY));
        } catch (Exception exception) { }
        authPolicy = authPolicyMap;

        json = serverResponseJson;

        String s = null;
        // Only JSONException is caught here; a header without a transaction id leaves the field
        // null.
        try {
            s = header.getString(TRANSACTION_ID_KEY);
        } catch (JSONException e) {
        }
        transactionId = s;

        String sType = null;
        String sVersion = null;
        String sStamp = null;
        boolean bDisconnect = false;
        boolean bStopHeartbeat = false;
        boolean bPopup = false;
        boolean bLogout = false;
        boolean server_push = false;
        // The server push is all-or-nothing: the seven keys are read in order, and server_push
        // becomes true only after the last one succeeds. For example, a block with type, version
        // and stamp but no disconnect flag gives hasServerPush false, and every push field is
        // reset.
        try {
            JSONObject serverPush = header.getJSONObject(SERVER_PUSH_KEY);
            sType = serverPush.getString(TYPE_KEY);
            sVersion = serverPush.getString(VERSION_KEY);
            sStamp = serverPush.getString(STAMP_KEY);
            bDisconnect = serverPush.getBoolean(DISCONNECT_KEY);
            bStopHeartbeat = serverPush.getBoolean(STOP_HEARTBEAT_KEY);
            bPopup = serverPush.getBoolean(SERVER_PUSH_POPUP_KEY);
            bLogout = serverPush.getBoolean(LOGOUT_KEY);
            server_push = true;
        } catch (JSONException e) {
            // An incomplete server push discards any values read so far
            sType = null;
            sVersion = null;
            sStamp = null;
            bDisconnect = false;
            bStopHeartbeat = false;
            bPopup = false;
            bLogout = false;
        } finally {
            // The finally block assigns each final push field once on both the success and the
            // catch path, which keeps them definitely assigned for the compiler.
            serverPushType = sType;
            serverPushVersion = sVersion;
            serverPushStamp = sStamp;
            serverPushDisconnect = bDisconnect;
            serverPushStopHeartbeat = bStopHeartbeat;
            serverPushPopup = bPopup;
            serverPushLogout = bLogout;
            hasServerPush = server_push;
        }

        String sResult = null;
        try {
            // result is read from the top-level object, not from the header.
            sResult = responseObject.getString(RESULT_KEY);
        } catch (Exception e) { }
        result = sResult;

        Map<String, Object> popupMap = null;
        try {
            popupMap = JsonUtil.toMap(responseObject.getJSONObject(POPUP_KEY));
        } catch (Exception e) { }
        popup = popupMap;

        Map<String, Object> transferMap = null;
        try {
            transferMap = JsonUtil.toMap(responseObject.getJSONObject(TRANSFER_KEY));
        } catch (Exception e) { }
        transfer = transferMap;

        Map<String, Object> failTransferAccountMap = null;
        try {
            failTransferAccountMap = JsonUtil.toMap(responseObject.getJSONObject(FAIL_TRANSFER_ACCOUNT_KEY));
        } catch (Exception e) { }
        failTransferAccount = failTransferAccountMap;
    }

    public String getJson() {
        return json;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public Map<String, Object> getTraceError() {
        return traceError;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean hasServerPush() {
        return hasServerPush;
    }

    public String getServerPushType() {
        return serverPushType;
    }

    public String getServerPushVersion() {
        return serverPushVersion;
    }

    public String getServerPushStamp() {
        return serverPushStamp;
    }

    public boolean isServerPushDisconnect() {
        return serverPushDisconnect;
    }

    public boolean isServerPushStopHeartbeat() {
        return serverPushStopHeartbeat;
    }

    public boolean isServerPushPopup() {
        return serverPushPopup;
    }

    public boolean isServerPushLogout() {
        return serverPushLogout;
    }

    public String getResult() {
        return result;
    }

    public Map<String, Object> getPopup() {
        return popup;
    }

    public Map<String, Object> getTransfer() {
        return transfer;
    }

    public Map<String, Object> getFailTransferAccount() {
        return failTransferAccount;
    }

    public Map<String, Object> getAuthPolicy() {
        return authPolicy;
    }

    /**
     * A missing policy or key yields FLAG_ON, so the token is reset unless the server explicitly
     * sends false. For example, an authPolicy of {} returns true and {resetAuthToken: false}
     * returns false.
     */
    public boolean shouldResetAuthToken() {
        if (authPolicy != null && authPolicy.containsKey(RESET_AUTH_TOKEN_KEY)) {
            return (Boolean) authPolicy.get(RESET_AUTH_TOKEN_KEY);
        }
        return FLAG_ON;
    }

    /**
     * Opposite default to shouldResetAuthToken: without an explicit true under
     * resetLastLoggedInProvider this returns FLAG_OFF.
     */
    public boolean shouldResetLastLoggedInProvider() {
        if (authPolicy != null && authPolicy.containsKey(RESET_LAST_LOGGED_IN_PROVIDER_KEY)) {
            return (Boolean) authPolicy.get(RESET_LAST_LOGGED_IN_PROVIDER_KEY);
        }
        return FLAG_OFF;
    }

    /**
     * Returns the raw reply JSON, the same string as getJson.
     */
    @Override public String toString() {
        return json;
    }
}
