/*
 * Checks that Hash.md5 of a String and Hash.sha1 of bytes return lowercase hex: 32 characters for
 * the 16-byte MD5 digest and 40 for the 20-byte SHA-1 digest.
 */
package com.pridalio.android.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashTest {

    @Test
    public void lowercaseHexDigests() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Hash.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hash.sha1("abc".getBytes()));
    }
}
