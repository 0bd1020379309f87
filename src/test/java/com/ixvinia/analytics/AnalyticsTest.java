/*
 * Robolectric tests checking that each analytics wrapper turns the game's events into the names,
 * parameters and currency its SDK expects. The SDK classes keep static recording lists:
 * AppsFlyer's eventNames and eventValues, AppEventsLogger.logged, Tracker.sent and Adjust.tracked.
 * The assertions read those lists back by index. Each test starts from empty lists.
 */
package com.ixvinia.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.ixvinia.analytics.adjust.AdjustAnalytics;
import com.ixvinia.analytics.appsflayer.AppsFlayerAnalytics;
import com.ixvinia.analytics.facebook.FacebookAnalytics;
import com.ixvinia.analytics.kochava.KochavaAnalytics;
import com.kochava.base.Tracker;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * The same instance the wrappers log to, so its recorded lists can be read here.
     */
    private final AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();

    /**
     * The recording lists outlive a single test, so without this step index 0 would point at an
     * earlier test's event.
     */
    @Before
    public void clear() {
        appsFlyer.eventNames.clear();
        appsFlyer.eventValues.clear();
        AppEventsLogger.logged.clear();
        Tracker.sent.clear();
        Adjust.tracked.clear();
    }

    @Test
    public void eventsAreMappedToEachSdksNames() {
        // The enum event becomes AppsFlyer's "af_level_achieved", and its JSON "userLv" becomes
        // "af_level"; a plain string name passes through unchanged, as the list at the end shows.
        AppsFlayerAnalytics.Send(AnalyticsEvent.LevelAchieved, "{\"userLv\":\"7\"}");
        AppsFlayerAnalytics.Send("boss_killed", null);
        FacebookAnalytics.Send(AnalyticsEvent.TutorialComplete, null);
        KochavaAnalytics.Send(AnalyticsEvent.RegistrationComplete, null);
        KochavaAnalytics.Send("boss_killed", "{}");

        assertEquals(Arrays.asList("af_level_achieved", "boss_killed"), appsFlyer.eventNames);
        assertEquals("7", appsFlyer.eventValues.get(0).get("af_level"));
        assertEquals(Arrays.asList("fb_mobile_tutorial_completion"), AppEventsLogger.logged);
        // Kochava identifies a known event by a type number, while a custom one keeps its string
        // as the name.
        assertEquals(8, Tracker.sent.get(0).type);
        assertEquals("boss_killed", Tracker.sent.get(1).name);
    }

    @Test
    public void purchasesCarryPriceAndCurrency() {
        // Price arrives as a string; each SDK records it with currency "USD".
        AppsFlayerAnalytics.SendPurchase("1.99");
        FacebookAnalytics.SendPurchase("1.99");
        KochavaAnalytics.SendPurchase("1.99");

        assertEquals("af_purchase", appsFlyer.eventNames.get(0));
        assertEquals("1.99", appsFlyer.eventValues.get(0).get("af_revenue"));
        assertEquals("USD", appsFlyer.eventValues.get(0).get("af_currency"));
        // Facebook's recording joins event, price and currency into one string.
        assertEquals(Arrays.asList("purchase 1.99 USD"), AppEventsLogger.logged);
        assertEquals(6, Tracker.sent.get(0).type);
        assertEquals(1.99, Tracker.sent.get(0).price, 0);
        assertEquals("USD", Tracker.sent.get(0).currency);
    }

    @Test
    public void adjustSendsTheEventTokenWithItsPrice() {
        Application app = RuntimeEnvironment.getApplication();
        // Init builds the Adjust config from the application; the token and the production
        // environment are checked next.
        AdjustAnalytics.Init(app);
        assertEquals("standin-adjust-token", Adjust.config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.config.environment);

        // Here the event name is itself the Adjust event token. A "price" in the JSON becomes
        // revenue in USD, and without one the revenue stays null.
        AdjustAnalytics.Send("abc123", "{\"key\":\"abc123\",\"price\":\"4.99\"}");
        AdjustAnalytics.Send("def456", "{\"key\":\"def456\"}");

        assertEquals("abc123", Adjust.tracked.get(0).eventToken);
        assertEquals(4.99, Adjust.tracked.get(0).revenue, 0);
        assertEquals("USD", Adjust.tracked.get(0).currency);
        assertNull(Adjust.tracked.get(1).revenue);
    }
}
