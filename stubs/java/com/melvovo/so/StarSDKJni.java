/*
 * Stand-in for com.melvovo.so.StarSDKJni, not part of the product: the real class binds a native
 * signing library that is not in the repo. This plain Java stand-in lets SignUtils run: each
 * method answers the hex SHA-256 of what it is given (sign: the key bytes read from the SB asset
 * and the url; sign2/sign3/test: the package name, the method name and the url). It is not the
 * product's algorithm.
 */
package com.melvovo.so;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StarSDKJni {
    public String sign(Context context, byte[] key, String url) {
        return digest(key, url.getBytes(StandardCharsets.UTF_8));
    }

    public String sign2(Context context, String url) {
        return digest(context.getPackageName().getBytes(StandardCharsets.UTF_8), ("sign2" + url).getBytes(StandardCharsets.UTF_8));
    }

    public String sign3(Context context, String url) {
        return digest(context.getPackageName().getBytes(StandardCharsets.UTF_8), ("sign3" + url).getBytes(StandardCharsets.UTF_8));
    }

    public String test(Context context, String url) {
        return digest(context.getPackageName().getBytes(StandardCharsets.UTF_8), ("test" + url).getBytes(StandardCharsets.UTF_8));
    }

    private static String digest(byte[] first, byte[] second) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(first);
            md.update(second);
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
