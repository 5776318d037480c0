/*
 * Hashes a string's UTF-8 bytes and returns the hex digest, or null for null input or when hashing
 * fails.
 */
package com.qihoo.livecloud.tools;

import java.security.MessageDigest;

/** MD5 digest as 32 lower-case hex characters. */
public class MD5 {
    public static String encryptMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Writes two hex digits per byte, high nibble first; the 0xf masks drop sign
                // extension, so byte -91 gives "a5".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
