/*
 * Computes a SHA-1 digest of a byte array and returns it as lower-case hex, or an empty string
 * when SHA-1 is unavailable.
 */
package com.qihoo.qchat.s3.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests of upload blocks, as lower-case hex.
 */
public class SHA1Util {

    /**
     * A null array is hashed as empty input. The 20-byte digest becomes 40 characters, high nibble
     * first, so the byte 0x0a gives "0a".
     */
    public static String SHA1(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(data == null ? new byte[0] : data);
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
