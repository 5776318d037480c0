package com.unicom.xiaowo.account.shield.crypto;

import java.security.MessageDigest;

/** SHA-256 of the bytes, as lower-case hex ("" if the digest can't be had). */
public class DigestUtil {

    public static String digest(byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
