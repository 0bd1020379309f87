/*
 * Stand-in for the Facebook SDK (served only as an AAR), not part of the product: the logging
 * behaviours the app turns on.
 */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
