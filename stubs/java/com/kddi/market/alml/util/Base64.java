/*
 * Stand-in for the KDDI au Market library's Base64 (com.kddi.market.alml.util), not part of the
 * product: the library is not published. Decodes as android.util.Base64 does, flags alike.
 */
package com.kddi.market.alml.util;

public class Base64 {
    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
