// Stand-in for the native tools library's RC4 cipher, which is not available: it decrypts nothing (null).
package com.qihoo.livecloud.tools;

/**
 * RC4 decryption of keys and signs handed to the SDK. Without the native tools library nothing
 * can be decrypted, so every call gives null.
 */
public class RC4 {

    public static String decry_RC4(byte[] data, String key) {
        return null;
    }

    public static String decry_RC4(String data, String key) {
        return null;
    }

    public static byte[] decry_RC4_toByte(byte[] data, String key) {
        return null;
    }
}
