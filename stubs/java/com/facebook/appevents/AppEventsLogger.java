/*
 * Stand-in for the Facebook SDK's app events (served only as an AAR), not part of the product: no
 * Facebook server is reached; events logged after the app was activated are recorded.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static Application activated;
    /** Logged events: the event name, or "purchase <amount> <currency>". */
    public static final List<String> logged = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        activated = application;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        if (activated != null) {
            logged.add(eventName);
        }
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        if (activated != null) {
            logged.add("purchase " + amount.toPlainString() + " " + currency.getCurrencyCode());
        }
    }
}
