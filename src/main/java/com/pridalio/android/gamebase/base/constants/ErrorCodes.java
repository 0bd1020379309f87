/*
 * Groups integer error codes by area into nested classes, referenced as
 * ErrorCodes.CommonCodes.TIMEOUT and so on. Being static final int constants, they are inlined
 * into the code that uses them, so changing a value requires rebuilding that code.
 */
package com.pridalio.android.gamebase.base.constants;

public class ErrorCodes {

    public class CommonCodes {
        public static final int GENERAL_FAILURE = 64206;
        public static final int UNKNOWN_USER = 1000;
        public static final int UNKNOWN_DEVICE = 1001;
        /**
         * The only negative code among these constants.
         */
        public static final int NOT_SUPPORTED = -1;

        public static final int TIMEOUT = 41750;
        public static final int SERVER_ERROR = 38500;
        public static final int SERVER_BUSY = 38501;
        public static final int SERVER_MAINTENANCE = 38502;
    }

    public class NetworkCodes {
        public static final int NETWORK_UNAVAILABLE = 38600;
        public static final int NETWORK_TIMEOUT = 38601;
    }

    public class PermissionCodes {

        public static final int PERMISSION_DENIED = 38290;
        public static final int PERMISSION_REQUEST_FAILED = 38291;
        public static final int PERMISSION_RATIONALE = 38292;
        public static final int PERMISSION_GRANTED_PARTIAL = 38293;
        public static final int PERMISSION_UNKNOWN = 38294;
    }

    public class PaymentCodes {

        public static final int PAYMENT_FAILED = 109001;
    }

}
