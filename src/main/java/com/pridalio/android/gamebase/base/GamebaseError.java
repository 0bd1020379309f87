/*
 * Defines the SDK's client error codes as integer constants grouped by area, plus static helpers
 * that turn those codes into GamebaseException objects. newError and both
 * newErrorWithAppendMessage overloads all pass through the four-argument
 * newErrorWithAppendMessage, which takes fixed English text from newErrorMessage and may add a
 * suffix. newErrorByServerError first translates a negative server result code into a client code
 * with newClientErrorCode, then wraps the raw server error as the cause of the client error. The
 * isCanceled, isSuccess and isExternalLibraryError checks classify an existing exception by its
 * own code and treat a null argument as code 0.
 */
package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Map;

/**
 * All declared members are static, so the class serves only as a code table and a set of factory
 * methods.
 */
public class GamebaseError {
    // Common Error
    public static final int SUCCESS = 0;
    /**
     * Codes 1 to 15 are shared by every area; the other groups below occupy their own numeric
     * ranges, such as 2001 to 2004 for launching, 3001 to 3999 for auth and 4001 to 4999 for
     * purchase.
     */
    public static final int NOT_INITIALIZED = 1;
    public static final int NOT_LOGGED_IN = 2;
    public static final int INVALID_PARAMETER = 3;
    public static final int INVALID_JSON_FORMAT = 4;
    public static final int USER_PERMISSION = 5;
    public static final int INVALID_MEMBER = 6;
    public static final int BANNED_MEMBER = 7;
    public static final int SAME_REQUESTOR = 8;
    public static final int NOT_GUEST_OR_HAS_OTHERS = 9;
    public static final int NOT_SUPPORTED = 10;
    public static final int NOT_SUPPORTED_ANDROID = 11;
    public static final int NOT_SUPPORTED_IOS = 12;
    public static final int NOT_SUPPORTED_UNITY_EDITOR = 13;
    public static final int NOT_SUPPORTED_UNITY_STANDALONE = 14;
    public static final int NOT_SUPPORTED_UNITY_WEBGL = 15;

    // Socket Error
    public static final int SOCKET_RESPONSE_TIMEOUT = 101;
    public static final int SOCKET_ERROR = 110;
    public static final int SOCKET_UNKNOWN_ERROR = 999;

    // Launching Error
    public static final int LAUNCHING_SERVER_ERROR = 2001;
    /**
     * newClientErrorCode produces 2002, 2003 and 2004 from server codes -4040301, -4040302 and
     * -4040303, and produces 2001 from -5100201.
     */
    public static final int LAUNCHING_NOT_EXIST_CLIENT_ID = 2002;
    public static final int LAUNCHING_UNREGISTERED_APP = 2003;
    public static final int LAUNCHING_UNREGISTERED_CLIENT = 2004;

    // Auth Error
    public static final int AUTH_USER_CANCELED = 3001;
    public static final int AUTH_NOT_SUPPORTED_PROVIDER = 3002;
    public static final int AUTH_NOT_EXIST_MEMBER = 3003;
    public static final int AUTH_EXTERNAL_LIBRARY_ERROR = 3009;
    public static final int AUTH_ALREADY_IN_PROGRESS_ERROR = 3010;
    public static final int AUTH_TOKEN_LOGIN_FAILED = 3101;
    public static final int AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO = 3102;
    public static final int AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP = 3103;
    public static final int AUTH_IDP_LOGIN_FAILED = 3201;
    public static final int AUTH_IDP_LOGIN_INVALID_IDP_INFO = 3202;
    public static final int AUTH_ADD_MAPPING_FAILED = 3301;
    public static final int AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER = 3302;
    public static final int AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP = 3303;
    public static final int AUTH_ADD_MAPPING_INVALID_IDP_INFO = 3304;
    public static final int AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP = 3305;
    public static final int AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY = 3311;
    public static final int AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY = 3312;
    public static final int AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY = 3313;
    public static final int AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP = 3314;
    public static final int AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY = 3315;
    public static final int AUTH_REMOVE_MAPPING_FAILED = 3401;
    public static final int AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP = 3402;
    public static final int AUTH_REMOVE_MAPPING_LOGGED_IN_IDP = 3403;
    public static final int AUTH_LOGOUT_FAILED = 3501;
    public static final int AUTH_WITHDRAW_FAILED = 3601;
    public static final int AUTH_NOT_PLAYABLE = 3701;
    /**
     * The transfer-account codes use 3041 to 3048, which fall numerically between 3010 and 3101
     * even though they are declared after 3701.
     */
    public static final int AUTH_TRANSFERACCOUNT_EXPIRED = 3041;
    public static final int AUTH_TRANSFERACCOUNT_BLOCK = 3042;
    public static final int AUTH_TRANSFERACCOUNT_INVALID_ID = 3043;
    public static final int AUTH_TRANSFERACCOUNT_INVALID_PASSWORD = 3044;
    public static final int AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION = 3045;
    public static final int AUTH_TRANSFERACCOUNT_NOT_EXIST = 3046;
    public static final int AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID = 3047;
    public static final int AUTH_TRANSFERACCOUNT_ALREADY_USED = 3048;
    public static final int AUTH_UNKNOWN_ERROR = 3999;

    // Purchase Error
    public static final int PURCHASE_NOT_INITIALIZED = 4001;
    public static final int PURCHASE_USER_CANCELED = 4002;
    public static final int PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING = 4003;
    public static final int PURCHASE_NOT_ENOUGH_CASH = 4004;
    public static final int PURCHASE_NOT_SUPPORTED_MARKET = 4010;
    public static final int PURCHASE_EXTERNAL_LIBRARY_ERROR = 4201;
    public static final int PURCHASE_UNKNOWN_ERROR = 4999;

    // UI Error
    public static final int WEBVIEW_INVALID_URL = 7001;
    public static final int WEBVIEW_UNKNOWN_ERROR = 7999;
    /**
     * UI_UNKNOWN_ERROR is 6999, in the same thousand as the logger codes 6001 to 6049 rather than
     * the 7xxx webview codes.
     */
    public static final int UI_UNKNOWN_ERROR = 6999;

    // Push API Error
    public static final int PUSH_EXTERNAL_LIBRARY_ERROR = 5101;
    public static final int PUSH_ALREADY_IN_PROGRESS_ERROR = 5102;
    public static final int PUSH_UNKNOWN_ERROR = 5999;

    // Logger Error
    public static final int LOGGER_NOT_INITIALIZED = 6001;
    public static final int LOGGER_EXTERNAL_LIBRARY_ERROR = 6048;
    public static final int LOGGER_UNKNOWN_ERROR = 6049;

    // Server Error
    public static final int SERVER_INTERNAL_ERROR = 8001;
    /**
     * newClientErrorCode returns these three codes for several negative server codes, and returns
     * 8999 for any server code it does not list.
     */
    public static final int SERVER_REMOTE_SYSTEM_ERROR = 8002;
    public static final int SERVER_UNKNOWN_ERROR = 8999;

    // Android
    public static final int ANDROID_ACTIVITY_DESTROYED = 31;
    public static final int ANDROID_ACTIVEAPP_NOT_CALLED = 32;

    // iOS Error
    public static final int IOS_GAMECENTER_DENIED = 51;


    /**
     * Returns true only for the auth cancel code 3001 and the purchase cancel code 4002; a null
     * error becomes code 0, so the result is false.
     */
    public static boolean isCanceled(@Nullable GamebaseException error) {
        int errorCode = 0;
        // Only the exception's own code is checked; a cancel code carried by its cause, as read by
        // getDetailCode, does not count.
        if (error != null) {
            errorCode = error.getCode();
        }

        return errorCode == AUTH_USER_CANCELED || errorCode == PURCHASE_USER_CANCELED;
    }

    /**
     * A null argument leaves errorCode at 0, which equals SUCCESS, so isSuccess(null) returns
     * true; an exception whose own code is 0 also counts as success.
     */
    public static boolean isSuccess(@Nullable GamebaseException error) {
        int errorCode = 0;
        if (error != null) {
            errorCode = error.getCode();
        }

        return errorCode == SUCCESS;
    }

    /**
     * Matches exactly the four external-library codes 6048, 3009, 4201 and 5101; a null argument
     * gives 0 and therefore false.
     */
    public static boolean isExternalLibraryError(@Nullable GamebaseException error) {
        int errorCode = 0;
        if (error != null) {
            errorCode = error.getCode();
        }

        return errorCode == LOGGER_EXTERNAL_LIBRARY_ERROR
                || errorCode == AUTH_EXTERNAL_LIBRARY_ERROR
                || errorCode == PURCHASE_EXTERNAL_LIBRARY_ERROR
                || errorCode == PUSH_EXTERNAL_LIBRARY_ERROR;
    }

    /**
     * The message is the fixed text for the code, with nothing appended and no cause; for example,
     * NOT_LOGGED_IN gives "Call this API after log in".
     */
    public static GamebaseException newError(@NonNull String domain, int code) {
        return newErrorWithAppendMessage(domain, code, null, null);
    }

    /**
     * Same as the two-argument form but keeps the cause, so getDetailCode, getDetailDomain and
     * getDetailMessage on the result read from it.
     */
    public static GamebaseException newError(@NonNull String domain, int code, @Nullable Throwable cause) {
        return newErrorWithAppendMessage(domain, code, null, cause);
    }

    /**
     * Builds two exceptions: the inner one keeps the server code and server message unchanged, and
     * the outer one gets the translated client code and fixed client text. For example, server
     * code -4000404 with apiName "idPLogin" gives outer code 3201 and message "Login failed",
     * while getDetailCode() returns -4000404 and getDetailMessage() returns the server's own
     * message.
     */
    public static GamebaseException newErrorByServerError(@NonNull String domain, @NonNull String apiName,
            int errorCodeFromServer, @Nullable String errorMessageFromServer, @Nullable Map<String, Object> extras) {
        // Uses the three-argument constructor, so this inner error has no cause of its own and its
        // message is exactly the server text, possibly null.
        GamebaseException errorFromServer = new GamebaseException(domain, errorCodeFromServer, errorMessageFromServer);

        // apiName affects the result only when the server code is -4000404; for every other code
        // the client code depends on errorCodeFromServer alone.
        int clientErrorCode = newClientErrorCode(errorCodeFromServer, apiName);
        // Passing through newError means the outer message is the plain client text with no suffix
        // in parentheses.
        GamebaseException clientError = newError(domain, clientErrorCode, errorFromServer);
        // Extras go only onto the outer exception; when it is serialized, toJson lifts a key equal
        // to transactionId, ignoring case, to the top level and nests the other keys under
        // "extras".
        clientError.putExtras(extras);

        return clientError;
    }

    /**
     * A shortcut with no cause; the four-argument overload below forms the suffix.
     */
    public static GamebaseException newErrorWithAppendMessage(@NonNull String domain, int code,
            @Nullable String appendMessage) {
        return newErrorWithAppendMessage(domain, code, appendMessage, null);
    }

    public static GamebaseException newErrorWithAppendMessage(@NonNull String domain, int code,
            @Nullable String appendMessage, @Nullable Throwable cause) {
        // The fixed text comes first; codes with no case in newErrorMessage, including 0, yield
        // "Unknown error" here.
        String message = newErrorMessage(code);

        // TextUtils.isEmpty is true for both null and "", so either value leaves the fixed text
        // unchanged.
        if (!TextUtils.isEmpty(appendMessage)) {
            // For example, code 3 with appendMessage "userId" gives "Invalid parameter (userId)".
            message = new StringBuilder(message).append(" (").append(appendMessage).append(")").toString();
        }

        // cause may be null; getCause() then returns null, and the detail getters on the result
        // return 0 or null.
        return new GamebaseException(domain, code, message, cause);
    }

    /**
     * A pure lookup from client code to a fixed English sentence; it never returns null, because
     * every branch, including the default, assigns a literal.
     */
    public static String newErrorMessage(final int code) {
        String message = "";

        // Several codes share one text: 3101 and 3201 both read "Login failed", 3202 and 3304 both
        // read "Invalid IDP information", and 3009, 4201 and 5101 all read "External library
        // error". Callers must therefore compare codes, not messages, to tell these cases apart.
        switch (code) {
            // Common Error
            case GamebaseError.NOT_INITIALIZED:
                message = "The Gamebase SDK must be initialized";
                break;
            case GamebaseError.NOT_LOGGED_IN:
                message = "Call this API after log in";
                break;
            case GamebaseError.INVALID_PARAMETER:
                message = "Invalid parameter";
                break;
            case GamebaseError.INVALID_JSON_FORMAT:
                message = "Invalid JSON format";
                break;
            case GamebaseError.USER_PERMISSION:
                message = "Permission error";
                break;
            case GamebaseError.INVALID_MEMBER:
                message = "This user is invalid";
                break;
            case GamebaseError.BANNED_MEMBER:
                message = "This user is banned";
                break;
            case GamebaseError.NOT_SUPPORTED:
                message = "Not supported";
                break;

            // Socket Error
            case 101:
                message = "Socket response timeout";
                break;
            case 110:
                message = "Socket error";
                break;
            case 999:
                message = "Socket unknown error";
                break;

            // Launching Error
            case GamebaseError.LAUNCHING_SERVER_ERROR:
                message = "Launching server error";
                break;
            case GamebaseError.LAUNCHING_NOT_EXIST_CLIENT_ID:
                message = "The client ID does not exist.";
                break;
            case GamebaseError.LAUNCHING_UNREGISTERED_APP:
                message = "This app is not registered.";
                break;
            case GamebaseError.LAUNCHING_UNREGISTERED_CLIENT:
                message = "This client is not registered.";
                break;

            // Auth Error
            case GamebaseError.AUTH_USER_CANCELED:
                message = "User cancel";
                break;
            case GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER:
                message = "Not supported provider";
                break;
            case GamebaseError.AUTH_NOT_EXIST_MEMBER:
                message = "Not exist member";
                break;
            case GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR:
                message = "External library error";
                break;
            case GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR:
                message = "Previous authentication process is not finished yet.";
                break;
            case GamebaseError.AUTH_TOKEN_LOGIN_FAILED:
                message = "Login failed";
                break;
            case GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO:
                message = "Invalid token info";
                break;
            case GamebaseError.AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP:
                message = "Invalid last logged in provider";
                break;
            case GamebaseError.AUTH_IDP_LOGIN_FAILED:
                message = "Login failed";
                break;
            case GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO:
                message = "Invalid IDP information";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_FAILED:
                message = "Mapping failed";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER:
                message = "Already mapped to other member";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP:
                message = "Already has same IDP";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_INVALID_IDP_INFO:
                message = "Invalid IDP information";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP:
                message = "Mapping with guest IdP is unavailable";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY:
                message = "The forcingMappingKey does not exist.";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY:
                message = "This forcingMappingKey was already used.";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY:
                message = "This forcingMappingKey has expired.";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP:
                message = "Failed as trying to mapping with different idP.";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY:
                message = "Failed as trying to mapping with different authKey(account).";
                break;
            case GamebaseError.AUTH_REMOVE_MAPPING_FAILED:
                message = "Remove mapping failed";
                break;
            case GamebaseError.AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP:
                message = "Remove mapping failed because this provider is last mapped IDP";
                break;
            case GamebaseError.AUTH_REMOVE_MAPPING_LOGGED_IN_IDP:
                message = "Currently logged-in provider can not be remove mapping";
                break;
            case GamebaseError.AUTH_LOGOUT_FAILED:
                message = "Logout failed";
                break;
            case GamebaseError.AUTH_WITHDRAW_FAILED:
                message = "Withdraw failed";
                break;
            case GamebaseError.AUTH_NOT_PLAYABLE:
                message = "Not playable";
                break;
            case GamebaseError.AUTH_TRANSFERACCOUNT_EXPIRED:
                message = "The transfer account has expired.";
                break;
            case GamebaseError.AUTH_TRANSFERACCOUNT_BLOCK:
                message = "The transfer account has been blocked due to multiple trials of invalid id and password.";
                break;
            case GamebaseError.AUTH_TRANSFERACCOUNT_INVALID_ID:
                message = "Invalid ID";
                break;
            case GamebaseError.AUTH_TRANSFERACCOUNT_INVALID_PASSWORD:
                message = "Invalid Password";
                break;
            case GamebaseError.AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION:
                message = "The transfer account configuration is not set in TOAST console.";
                break;
            case GamebaseError.AUTH_TRANSFERACCOUNT_NOT_EXIST:
                message = "There does not exist issued transfer account. Please issue it first.";
                break;
            case GamebaseError.AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID:
                message = "Transfer Account already exists.";
                break;
            case GamebaseError.AUTH_TRANSFERACCOUNT_ALREADY_USED:
                message = "This transfer account was already used.";
                break;
            case GamebaseError.AUTH_UNKNOWN_ERROR:
                message = "Auth unknown error";
                break;

            // Purchase Error
            case GamebaseError.PURCHASE_NOT_INITIALIZED:
                message = "Purchase not initialized";
                break;
            case GamebaseError.PURCHASE_USER_CANCELED:
                message = "User canceled purchase";
                break;
            case GamebaseError.PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING:
                message = "Not finished previous purchasing yet";
                break;
            case GamebaseError.PURCHASE_NOT_ENOUGH_CASH:
                message = "Not enough cash";
                break;
            case GamebaseError.PURCHASE_NOT_SUPPORTED_MARKET:
                message = "Store code is invalid";
                break;
            case GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR:
                message = "External library error";
                break;
            case GamebaseError.PURCHASE_UNKNOWN_ERROR:
                message = "Purchase unknown error";
                break;

            // UI Error
            case GamebaseError.WEBVIEW_INVALID_URL:
                message = "The url is invalid. Please check it first.";
                break;

            // Push API Error
            case GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR:
                message = "External library error";
                break;
            case GamebaseError.PUSH_ALREADY_IN_PROGRESS_ERROR:
                message = "Push API already in progress";
                break;
            case GamebaseError.PUSH_UNKNOWN_ERROR:
                message = "Push unknown error";
                break;

            // Logger Error
            case GamebaseError.LOGGER_NOT_INITIALIZED:
                message = "Logger not initialized.";
                break;
            case GamebaseError.LOGGER_EXTERNAL_LIBRARY_ERROR:
                message = "Logger external library error";
                break;
            case GamebaseError.LOGGER_UNKNOWN_ERROR:
                message = "Logger unknown error";
                break;

            // Reached by SUCCESS, SAME_REQUESTOR, NOT_GUEST_OR_HAS_OTHERS, the platform
            // NOT_SUPPORTED_* codes 11 to 15, the server codes 8001 to 8999, the Android and iOS
            // codes 31, 32 and 51, WEBVIEW_UNKNOWN_ERROR, UI_UNKNOWN_ERROR, and any value not
            // declared above.
            default:
                message = "Unknown error";
                break;
        }

        return message;
    }

    /**
     * Maps a negative server result code to one of the client codes above. Many server codes share
     * one client code, so the mapping cannot be reversed; the original code survives only as the
     * cause built by newErrorByServerError.
     */
    public static int newClientErrorCode(int errorCodeFromServer, String apiName) {
        // Codes not assigned below keep this value.
        int clientErrorCode = GamebaseError.NOT_LOGGED_IN;

        // Every branch but one overwrites clientErrorCode. Only -4010101 and -4010003 reach the
        // empty case and keep NOT_LOGGED_IN (2); any code not listed falls to the default branch.
        switch (errorCodeFromServer) {
            // Separate case groups with the same target, such as this group and -5110201 below,
            // behave identically; merging or splitting them changes nothing.
            case -5110920:
            case -4000924:
            case -4000923:
            case -4000922:
            case -4000921:
            case -4000920:
                clientErrorCode = GamebaseError.SERVER_INTERNAL_ERROR;
                break;
            case -5110201:
                clientErrorCode = GamebaseError.SERVER_INTERNAL_ERROR;
                break;
            case -5100201:
                // This is the only server code starting with -5 that maps outside the 8xxx server
                // range, here to 2001.
                clientErrorCode = GamebaseError.LAUNCHING_SERVER_ERROR;
                break;
            case -5040202:
            case -5040201:
            case -5000202:
                clientErrorCode = GamebaseError.SERVER_INTERNAL_ERROR;
                break;
            case -5000201:
                clientErrorCode = GamebaseError.SERVER_UNKNOWN_ERROR;
                break;
            case -5000101:
                clientErrorCode = GamebaseError.SERVER_INTERNAL_ERROR;
                break;
            case -5000002:
                clientErrorCode = GamebaseError.SERVER_REMOTE_SYSTEM_ERROR;
                break;
            case -5000001:
                clientErrorCode = GamebaseError.SERVER_INTERNAL_ERROR;
                break;
            case -4150101:
                clientErrorCode = GamebaseError.INVALID_JSON_FORMAT;
                break;
            case -4120405:
                clientErrorCode = GamebaseError.AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP;
                break;
            case -4120404:
                clientErrorCode = GamebaseError.NOT_GUEST_OR_HAS_OTHERS;
                break;
            case -4120402:
                clientErrorCode = GamebaseError.AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP;
                break;
            case -4120401:
                clientErrorCode = GamebaseError.AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER;
                break;
            case -4100405:
                clientErrorCode = GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY;
                break;
            case -4100404:
                clientErrorCode = GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY;
                break;
            case -4100403:
                // -4100403 and -4100402 map to transfer-account codes, while the neighbouring
                // -4100405 and -4100404 map to forced-mapping key codes, so a server code's
                // position in this list does not indicate its area.
                clientErrorCode = GamebaseError.AUTH_TRANSFERACCOUNT_EXPIRED;
                break;
            case -4100402:
                clientErrorCode = GamebaseError.AUTH_TRANSFERACCOUNT_ALREADY_USED;
                break;
            case -4100401:
                clientErrorCode = GamebaseError.AUTH_WITHDRAW_FAILED;
                break;
            case -4060401:
                clientErrorCode = GamebaseError.AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP;
                break;
            case -4050201:
                clientErrorCode = GamebaseError.AUTH_REMOVE_MAPPING_LOGGED_IN_IDP;
                break;
            case -4040920:
                clientErrorCode = GamebaseError.AUTH_TRANSFERACCOUNT_INVALID_ID;
                break;
            case -4040901:
                clientErrorCode = GamebaseError.AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION;
                break;
            case -4040404:
                clientErrorCode = GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY;
                break;
            case -4040403:
                clientErrorCode = GamebaseError.AUTH_TRANSFERACCOUNT_NOT_EXIST;
                break;
            case -4040401:
                clientErrorCode = GamebaseError.AUTH_NOT_EXIST_MEMBER;
                break;
            case -4040303:
                clientErrorCode = GamebaseError.LAUNCHING_UNREGISTERED_CLIENT;
                break;
            case -4040302:
                clientErrorCode = GamebaseError.LAUNCHING_UNREGISTERED_APP;
                break;
            case -4040301:
                clientErrorCode = GamebaseError.LAUNCHING_NOT_EXIST_CLIENT_ID;
                break;
            case -4040202:
                // Both -4040202 here and -4040101 below map to NOT_SUPPORTED (10).
                clientErrorCode = GamebaseError.NOT_SUPPORTED;
                break;
            // All thirteen server codes in this group become INVALID_PARAMETER (3).
            case -4040201:
            case -4010202:
            case -4010004:
            case -4010002:
            case -4010001:
            case -4000401:
            case -4000202:
            case -4000006:
            case -4000005:
            case -4000004:
            case -4000003:
            case -4000002:
            case -4000001:
                clientErrorCode = GamebaseError.INVALID_PARAMETER;
                break;
            case -4040101:
                clientErrorCode = GamebaseError.NOT_SUPPORTED;
                break;
            case -4010205:
                clientErrorCode = GamebaseError.BANNED_MEMBER;
                break;
            case -4010204:
                clientErrorCode = GamebaseError.INVALID_MEMBER;
                break;
            case -4010203:
                clientErrorCode = GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
                break;
            // No assignment is made, so these two server codes return the initial NOT_LOGGED_IN
            // (2).
            case -4010101:
            case -4010003:
                break;
            case -4000927:
                clientErrorCode = GamebaseError.AUTH_TRANSFERACCOUNT_INVALID_PASSWORD;
                break;
            case -4000925:
                clientErrorCode = GamebaseError.AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID;
                break;
            case -4000901:
                clientErrorCode = GamebaseError.AUTH_TRANSFERACCOUNT_BLOCK;
                break;
            case -4000411:
                clientErrorCode = GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY;
                break;
            case -4000410:
                clientErrorCode = GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP;
                break;
            case -4000409:
                clientErrorCode = GamebaseError.SAME_REQUESTOR;
                break;
            case -4000406:
            // These two codes give BANNED_MEMBER (7), as -4010205 does above.
            case -4000405:
                clientErrorCode = GamebaseError.BANNED_MEMBER;
                break;
            case -4000404:
                // Only -4000404 consults apiName, comparing it while ignoring case, so
                // "TokenLogin" and "tokenlogin" both give 3102. apiName must be non-null on this
                // path because equalsIgnoreCase is called on it, and any other name, including an
                // empty one, gives AUTH_UNKNOWN_ERROR (3999).
                if (apiName.equalsIgnoreCase("tokenLogin")) {
                    clientErrorCode = GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
                } else if (apiName.equalsIgnoreCase("idPLogin")) {
                    clientErrorCode = GamebaseError.AUTH_IDP_LOGIN_FAILED;
                } else if (apiName.equalsIgnoreCase("addMapping")) {
                    clientErrorCode = GamebaseError.AUTH_ADD_MAPPING_FAILED;
                } else if (apiName.equalsIgnoreCase("removeMapping")) {
                    clientErrorCode = GamebaseError.AUTH_REMOVE_MAPPING_FAILED;
                } else if (apiName.equalsIgnoreCase("withdraw")) {
                    clientErrorCode = GamebaseError.AUTH_WITHDRAW_FAILED;
                } else if (apiName.equalsIgnoreCase("logout")) {
                    clientErrorCode = GamebaseError.AUTH_LOGOUT_FAILED;
                } else {
                    clientErrorCode = GamebaseError.AUTH_UNKNOWN_ERROR;
                }
                break;
            case -4000403:
            case -4000402:
                clientErrorCode = GamebaseError.INVALID_MEMBER;
                break;
            case -4000201:
                clientErrorCode = GamebaseError.INVALID_JSON_FORMAT;
                break;
            // Any unlisted server code, including 0 and positive values, becomes
            // SERVER_UNKNOWN_ERROR (8999).
            default:
                clientErrorCode = GamebaseError.SERVER_UNKNOWN_ERROR;
                break;
        }

        return clientErrorCode;
    }
}
