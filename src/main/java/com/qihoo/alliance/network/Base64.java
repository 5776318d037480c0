package com.qihoo.alliance.network;

/**
 * Standard Base64 (no line breaks) for NetUtils' encrypt/decrypt: text to bytes and back.
 */
final class Base64 {

    private Base64() {
    }

    static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /** Null when the text is not Base64. */
    static byte[] decode(String text) {
        try {
            return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
