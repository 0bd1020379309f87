/*
 * Checks that each of SignUtils' three sign methods returns the same string as the matching
 * StarSDKJni call, with the native sign also given bytes read from the SB asset as its key.
 */
package com.melvovo.starutil.func;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.melvovo.so.StarSDKJni;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignUtilsTest {
    @Test
    public void signHandsTheSbAssetAndTheUrlToTheNativeSigner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A single read may fill fewer than 1024 bytes; the expected call gets this exact array,
        // so the first assertion only holds if SignUtils.sign builds an equal key from the same
        // asset.
        byte[] key = new byte[1024];
        try (InputStream in = app.getAssets().open("SB")) {
            in.read(key);
        }
        String url = "http://127.0.0.1:18080/auth/sdk/gamebase/1/PayGamebase/v1?acid=1";
        assertEquals(new StarSDKJni().sign(app, key, url), SignUtils.sign(app, url));
        assertEquals(new StarSDKJni().sign2(app, url), SignUtils.sign2(app, url));
        assertEquals(new StarSDKJni().sign3(app, url), SignUtils.sign3(app, url));
    }
}
