package com.pridalio.android.push.notification.action;

/**
 * A dismiss button does only the default handling: cancel the notification and report the action.
 */
public class DismissAction extends NotificationAction {
}
