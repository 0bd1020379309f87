package com.pridalio.android.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Provides utilities for cryptographic hash functions.
 */
public class Hash
{
    private static final String md5Algorithm = "MD5";
    private static final String sha1Algorithm = "SHA-1";

    /**
     * Returns a MD5 string for the given String.
     *
     * @param data the source of hash data.
     */
    public static String md5(final String data) {
        return hashString( md5Algorithm, data );
    }

    /**
     * Returns a MD5 string for the given bytes.
     *
     * @param data the source of hash data.
     */
    public static String md5(final byte[] data) {
        return hashBytes( md5Algorithm, data );
    }

    /**
     * Returns a SHA1 string for the given String.
     *
     * @param data the source of hash data.
     */
    public static String sha1(final String data) {
        return hashString( sha1Algorithm, data );
    }

    /**
     * Returns a SHA1 string for the given bytes.
     *
     * @param data the source of hash data
     */
    public static String sha1(final byte[] data) {
        return hashBytes( sha1Algorithm, data );
    }

    private static String hashString(final String algorithm, final String data)
    {
        // Uses the platform default charset, so non-ASCII text hashes the same only where that
        // default is the same.
        return hashBytes( algorithm, data.getBytes() );
    }

    /**
     * Returns null when the platform has no provider for the algorithm.
     */
    private static String hashBytes(final String algorithm, final byte[] data)
    {
        String digest = null;

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance( algorithm );
        } catch (NoSuchAlgorithmException e) {
            return digest;
        }

        digest = digestToHex( messageDigest, data );
        return digest;
    }

    private static String digestToHex(MessageDigest digest, final byte[] data)
    {
        digest.update( data );
        byte[] digestBytes = digest.digest();

        StringBuilder hexDigest = new StringBuilder();
        // Each byte becomes two lowercase hex digits, high nibble first, and leading zeros are
        // kept: 0x0a gives "0a". The mask drops the sign bits that >> copies for negative bytes,
        // so 0xf3 gives "f3". MD5 yields 32 characters and SHA-1 yields 40.
        for ( byte b : digestBytes ) {
            hexDigest.append( Integer.toHexString( (b >> 4) & 0xf ) );
            hexDigest.append( Integer.toHexString( b & 0xf ) );
        }
        return hexDigest.toString();
    }
}
