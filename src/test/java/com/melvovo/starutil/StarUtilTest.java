/*
 * Tests StarUtil's meta-data lookups, which fall back to UnityPlayer.currentActivity when no
 * context is passed, and return "" or null instead of throwing when no activity is available.
 */
package com.melvovo.starutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarUtilTest {
    @Test
    public void metaDataIsReadThroughUnitysCurrentActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Static field that the context-free getMeta reads.
        UnityPlayer.currentActivity = activity;
        assertEquals("gamebase", StarUtil.getMeta("Star_PlatformType"));
        // A missing key gives "", not null.
        assertEquals("", StarUtil.getMeta("no_such_key"));
        assertEquals("127.0.0.1:18080", StarUtil.getObjectFromApplicationMetaData(activity, "Star_IP"));
        assertEquals("gamebase", StarUtil.getApplicationInfo(RuntimeEnvironment.getApplication()).metaData.getString("Star_PlatformType"));
    }

    @Test
    public void withoutAnActivityMetaDataIsEmpty() {
        // With no activity, both lookups give empty results instead of throwing.
        UnityPlayer.currentActivity = null;
        assertEquals("", StarUtil.getMeta("Star_PlatformType"));
        assertNull(StarUtil.getObjectFromApplicationMetaData((Activity) null, "Star_IP"));
    }
}
