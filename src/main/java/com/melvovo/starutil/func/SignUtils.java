/*
 * Wraps the signing calls of StarSDKJni: each method creates a fresh StarSDKJni and returns its
 * string for the given context and url. Only sign first reads the asset "SB" and passes its bytes
 * along.
 */
package com.melvovo.starutil.func;

import android.content.Context;
import android.content.res.AssetManager;

import com.melvovo.so.StarSDKJni;

import java.io.IOException;
import java.io.InputStream;

public class SignUtils {

    public static String sign(Context con, String url) {
        StarSDKJni starSDKJni = new StarSDKJni();
        byte[] buff = new byte[1024];

        AssetManager am = con.getAssets();
        // A single read fills at most the 1024-byte buffer, and unread space stays at its initial
        // zeros. If opening or reading fails, the buffer is still passed on as it is.
        try (InputStream is = am.open("SB")) {
            is.read(buff);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return starSDKJni.sign(con, buff, url);
    }

    public static String sign2(Context c, String url) {
        StarSDKJni starSDKJni2 = new StarSDKJni();
        return starSDKJni2.sign2(c, url);
    }

    public static String sign3(Context c, String url) {
        StarSDKJni starSDKJni3 = new StarSDKJni();
        return starSDKJni3.sign3(c, url);
    }
    public static String test(Context c, String url) {
        StarSDKJni starSDKJni3 = new StarSDKJni();
        return starSDKJni3.test(c, url);
    }

}
