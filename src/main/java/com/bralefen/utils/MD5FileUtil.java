package com.bralefen.utils;

/** MD5 hex of strings, for cache file names and request signatures. */
public class MD5FileUtil {

    public static String md5(String text) {
        return MD5Util.md5(text);
    }

    public static String md5Hex(String text) {
        return MD5Util.md5(text);
    }

    public static String getMd5(String text) {
        return MD5Util.md5(text);
    }
}
