/*
 * Checks that PushPreferences, on first use, moves the token, country, language and agreement
 * flags from the older preference stores into its own, and empties the older per-user store. The
 * older layout is a shared store holding the app key and user id, plus a per-user store whose name
 * joins both with an @GCM suffix.
 */
package com.pridalio.android.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.pridalio.android.push.PushTestAccess;
import com.pridalio.android.push.ToastPushAgreement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushPreferencesTest {

    @Test
    public void legacyTokenAndAgreementAreMigrated() throws Exception {
        Application app = PushTestAccess.freshProcess();
        // commit writes synchronously, so the values are in place before getPreferences reads
        // them.
        app.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE).edit()
                .putString("appKey", "legacy-key").putString("uid", "u1").commit();
        SharedPreferences legacy = app.getSharedPreferences("toast.pushsdk.legacy-key.u1@GCM", Context.MODE_PRIVATE);
        legacy.edit()
                .putString("token", "legacy-token")
                .putString("country", "JP")
                .putString("language", "ja")
                .putBoolean("isNotificationAgreement", true)
                .putBoolean("isNightAdAgreement", true)
                .commit();

        PushPreferences preferences = PushPreferences.getPreferences(app);

        // A token saved under GCM is returned when it is asked for under FCM.
        assertEquals("legacy-token", preferences.getToken(app, "FCM"));
        assertEquals("JP", preferences.getCountry());
        assertEquals("ja", preferences.getLanguage());
        ToastPushAgreement agreement = preferences.getAgreement(app, "FCM");
        assertTrue(agreement.allowNotifications());
        // No advertisement flag was written, so the migrated agreement reports false for it while
        // the night flag stays true.
        assertFalse(agreement.allowAdvertisements());
        assertTrue(agreement.allowNightAdvertisements());
        assertTrue("the legacy store is cleared", legacy.getAll().isEmpty());
    }
}
