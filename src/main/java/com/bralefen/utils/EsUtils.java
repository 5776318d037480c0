package com.bralefen.utils;

/** Encrypts request bodies and decrypts responses with the key set before (AESManager's scheme). */
public class EsUtils {

    private static volatile String sKey;

    public static void setKey(String key) {
        sKey = key;
    }

    public static String encode(String data) {
        return AESManager.encrypt(data, sKey);
    }

    public static String decode(String data) {
        return AESManager.decrypt(data, sKey);
    }
}
