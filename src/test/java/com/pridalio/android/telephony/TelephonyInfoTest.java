package com.pridalio.android.telephony;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelephonyInfoTest {

    @Test
    public void simAndNetworkCountry() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setSimCountryIso("jp");
        shadowOf(manager).setNetworkCountryIso("kr");
        assertEquals("jp", TelephonyInfo.getSimCountryIso(context));
        assertEquals("kr", TelephonyInfo.getNetworkCountryIso(context));
    }
}
