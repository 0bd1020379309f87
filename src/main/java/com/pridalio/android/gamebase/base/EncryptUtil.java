/*
 * Encrypts and decrypts strings using a key chain rooted in the source string set by initialize:
 * SHA-256 of that source gives an AES key, the Base64 AES encryption of that key's own bytes
 * becomes a password, and PBKDF2 over the password with a fresh salt gives the AES/CBC key for
 * each message. encrypt and decrypt refuse to run before initialize and report failures as null.
 * Decryption succeeds only while keySource matches the one used to encrypt. encodeInt,
 * parseDigitsCode and md5Hex share none of this state.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.pridalio.android.gamebase.base.log.Logger;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptUtil {
    /**
     * Guards encrypt and decrypt; set by either initialize overload and never reset.
     */
    private static boolean initialized = false;
    /**
     * The string last passed to initialize, or the package name; changing it changes every derived
     * key.
     */
    private static String keySource;

    private EncryptUtil() {
    }

    public static String encodeInt(int value) {
        // Widening the int to long keeps its sign, so a reversal with the top bit set is negative
        // here. Example: 1 has low byte 0x01, mirrored to 0x80, giving "0128"; 16777216
        // (0x01000000) becomes 0x80000000, i.e. -2147483648, plus 0x200000000 (8589934592) gives
        // "06442450944".
        final long valueToLong = reverseIntBits(value);

        // Negative results and results in this fixed range are moved up by 0x200000000, so no
        // output has a minus sign and every output starts with "0".
        if (valueToLong < 0
                || (valueToLong >= 410065408L && valueToLong < 510065408L)) {
            return "0" + (valueToLong + 0x200000000L);
        }
        return "0" + valueToLong;
    }

    private static String encryptAes(byte[] keyBytes) {
        String encryptedBase64Data = null;

        try {
            // The transformation is only "AES", so mode and padding are the provider defaults;
            // decrypt re-derives the password through this call, so it has to give the same text
            // for the same key each time.
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, createKeyFromSource());
            final byte[] encryptedBytes = cipher.doFinal(keyBytes);

            // Base64.DEFAULT pads and adds line breaks, so the password text ends with a newline
            // and is used as-is by PBKDF2.
            encryptedBase64Data = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("EncryptUtil", "Exception : " + e.getMessage());
        }
        return encryptedBase64Data;
    }

    private static String encryptWithPassword(char[] password, String plainText) throws Exception {
        // Null or empty plaintext yields null rather than a ciphertext, so encrypt("") returns
        // null.
        if (password == null || password.length == 0 || plainText == null || plainText.length() == 0) {
            return null;
        }

        final SecureRandom random = new SecureRandom();

        // A new 8-byte salt and a block-size IV (16 bytes for AES) are drawn per message, so the
        // same text encrypts differently each time; both travel in the result.
        final byte[] salt = new byte[8];
        random.nextBytes(salt);

        final SecretKey key = deriveKeyPbkdf2(password, salt);

        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        final byte[] iv = new byte[cipher.getBlockSize()];
        random.nextBytes(iv);
        final IvParameterSpec ivParams = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
        final byte[] ciphertext = cipher.doFinal(plainText.getBytes("UTF-8"));

        // ciphertext]iv]salt
        return Base64.encodeToString(ciphertext, Base64.NO_WRAP | Base64.NO_PADDING) + "]"
                + Base64.encodeToString(iv, Base64.NO_WRAP | Base64.NO_PADDING) + "]"
                + Base64.encodeToString(salt, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * SHA-256 always yields 32 bytes, so the AES key is 256-bit whatever the length of keySource;
     * getBytes uses the platform default charset.
     */
    private static SecretKey createKeyFromSource() {
        if (keySource == null) {
            // Thrown when neither initialize overload has run, or one was given null; both callers
            // catch it.
            throw new NullPointerException("Input string for updating digest is null. Please EncryptUtil.initialize() first.");
        }

        SecretKeySpec SKS = null;
        try {
            final MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(keySource.getBytes());
            byte[] key = sha.digest();
            SKS = new SecretKeySpec(key, "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return SKS;
    }

    private static SecretKey deriveKeyPbkdf2(char[] password, byte[] salt) {
        // A null key here makes the later cipher.init throw, which the callers catch.
        if (password == null || password.length == 0 || salt == null || salt.length == 0) return null;

        SecretKeySpec SKS = null;

        try {
            final SecretKeyFactory keyFactory;
            // From KitKat the And8bit factory name is used, below it the plain name; either way
            // 1000 iterations give a 128-bit AES key.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
            } else {
                keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            }

            final PBEKeySpec keySpec = new PBEKeySpec(password, salt, 1000, 128);
            try {
                byte[] key = keyFactory.generateSecret(keySpec).getEncoded();
                SKS = new SecretKeySpec(key, "AES");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w("EncryptUtil", "Exception : " + e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("EncryptUtil", "Exception : " + e.getMessage());
        }

        return SKS;
    }

    public static void initialize(@NonNull Context context) {
        keySource = context.getPackageName();
        initialized = true;
    }

    public static void initialize(@NonNull String source) {
        keySource = source;
        initialized = true;
    }

    /**
     * Reversing the bytes and then all 32 bits leaves each byte in place with its own bits
     * mirrored, e.g. 0x0A (1010) becomes 0x50 (80); applying it twice restores the value.
     */
    private static int reverseIntBits(final int value) {
        return Integer.reverse(Integer.reverseBytes(value));
    }


    private static String getPasswordKey() {
        // Kept only if deriving from keySource throws; otherwise the encrypted key text replaces
        // it.
        String password = "rP5-LZ4h6zo1qw";

        try {
            final SecretKey SKS = createKeyFromSource();
            password = encryptAes(SKS.getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("EncryptUtil", "Exception : " + e.getMessage());
        }

        return password;
    }

    public static String md5Hex(String str) throws Exception {

        StringBuffer md5Buf = new StringBuffer();

        MessageDigest md5 = MessageDigest.getInstance("MD5");

        md5.update(str.getBytes());
        byte[] digest = md5.digest();

        // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving two
        // lowercase digits per byte: 0x0A gives 266, "10a", then "0a".
        for (int i = 0; i < digest.length; i++)
            md5Buf.append(Integer.toString((digest[i] & 0xFF) + 0x100, 16)
                    .substring(1));

        return md5Buf.toString();
    }

    private static String decryptWithPassword(char[] password, String encrypted) throws Exception {
        if (password == null || password.length == 0 || encrypted == null || encrypted.length() == 0) {
            return null;
        }

        // Base64 text never contains ']', so the split yields ciphertext, IV and salt; fewer than
        // three parts, such as a plain number, returns null.
        final String[] split = encrypted.split("]");
        if (split == null || split.length < 3) return null;

        final byte[] ciphertext = Base64.decode(split[0], Base64.DEFAULT);
        final byte[] iv = Base64.decode(split[1], Base64.DEFAULT);
        final byte[] salt = Base64.decode(split[2], Base64.DEFAULT);

        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        final IvParameterSpec ivParams = new IvParameterSpec(iv);
        // The salt carried in the text re-derives the same PBKDF2 key, provided getPasswordKey
        // returns the same password as at encryption time.
        cipher.init(Cipher.DECRYPT_MODE, deriveKeyPbkdf2(password, salt), ivParams);

        return new String(cipher.doFinal(ciphertext), "UTF-8");
    }

    public static int parseDigitsCode(String value) {
        if (value != null) {
            // Every occurrence of "+82" becomes "0", not only a leading one; afterwards only
            // digits count. Example: "+82-10" becomes "0-10", digits 0, 1, 0 give 10, and
            // mirroring each byte's bits returns 80.
            if (value.startsWith("+82")) {
                value = value.replace("+82", "0");
            }

            int result = 0;

            int size = value.length();

            for (int i = 0; i < size; ++i) {
                final int number = value.charAt(i);

                if (number < '0' || number > '9') {
                    continue;
                }

                // Long digit strings overflow int arithmetic and wrap around without an error.
                result = result * 10 + (number - '0');
            }

            return reverseIntBits(result);
        }

        return 0;
    }

    public static String encrypt(String message) {
        if (initialized == false) {
            Logger.w("EncryptUtil", "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        try {
            // encryptInternal catches its own exceptions and returns null, so failures reach the
            // caller as null; this catch hands back the original message only if something else
            // escapes.
            return encryptInternal(message);
        } catch (Exception ex) {
            Logger.e("EncryptUtil", ex.getMessage());
        }

        return message;
    }

    public static String decrypt(String encrypted) {
        if (initialized == false) {
            Logger.w("EncryptUtil", "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        try {
            // Same handling as encrypt: null for malformed or undecryptable input, the input
            // itself only if an exception escapes decryptInternal.
            return decryptInternal(encrypted);
        } catch (Exception ex) {
            Logger.e("EncryptUtil", ex.getMessage());
        }

        return encrypted;
    }

    private static String encryptInternal(String message) {
        try {
            return encryptWithPassword(getPasswordKey().toCharArray(), message);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("EncryptUtil", "Exception : " + e.getMessage());
        }
        return null;
    }

    private static String decryptInternal(String encrypted) {

        try {
            return decryptWithPassword(getPasswordKey().toCharArray(), encrypted);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("EncryptUtil", "Exception : " + e.getMessage());
        }
        return null;
    }
}
