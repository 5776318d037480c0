/*
 * Hashes the UTF-8 bytes of a string with MessageDigest and spells the 16-byte digest as hex; the
 * three other methods return exactly what md5 returns.
 */
package com.bralefen.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as 32 lower-case hex characters (passwords, cache file names, signatures). */
public class MD5Util {

    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first; masking with 0xf drops the sign
                // bits that >> copies in, so the byte -1 (0xff) gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5String(String text) {
        return md5(text);
    }

    public static String getMD5code(String text) {
        return md5(text);
    }

    public static String getMD5(String text) {
        return md5(text);
    }
}
