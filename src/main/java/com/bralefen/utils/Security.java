package com.bralefen.utils;

/** Decrypts data the server encrypted with a per-message key (AESManager's scheme). */
public class Security {

    public static String decode(String data, String key) {
        return AESManager.decrypt(data, key);
    }
}
