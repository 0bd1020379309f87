/*
 * Checks that the app's Application class, created by Robolectric, sets up the analytics SDKs
 * switched on in the manifest metadata, and that an SDK switched off there records nothing.
 */
package com.xl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.ixvinia.analytics.kochava.KochavaAnalytics;
import com.kochava.base.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarApplicationTest {
    @Test
    public void startInitialisesTheSwitchedOnAnalytics() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof StarApplication);
        // AppsFlyer gets its dev key and has tracking started, Facebook's logger is activated with
        // this application, and Kochava is configured with its app guid.
        assertEquals("standin-appsflyer-dev-key", AppsFlyerLib.getInstance().devKey);
        assertTrue(AppsFlyerLib.getInstance().tracking);
        assertSame(app, AppEventsLogger.activated);
        assertEquals("standin-kochava-guid", Tracker.configuration.appGuid);
    }

    @Test
    public void aSwitchedOffSdkGetsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // OPEN_KOCHAVA is set to "0" in the app's metadata before Init, which is where the switch
        // is read, and the sent list is cleared so only the calls below count.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("OPEN_KOCHAVA", "0");
        Tracker.sent.clear();
        KochavaAnalytics.Init(app);
        KochavaAnalytics.Send("TutorialComplete", null);
        KochavaAnalytics.SendPurchase("1.99");
        // Neither the event nor the purchase reached the tracker.
        assertTrue(Tracker.sent.isEmpty());
    }
}
