/*
 * Stand-in for the LINE SDK, not part of the product: the SDK is published only as an AAR. A plain
 * sign-in stand-in with the members the LINE provider calls.
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    SERVER_ERROR,
    NETWORK_ERROR,
    INTERNAL_ERROR,
    AUTHENTICATION_AGENT_ERROR
}
