package com.bralefen.imchat.utils;

/**
 * Small checks of the IM code.
 */
public class JhUtil {
    /** True for null and "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
