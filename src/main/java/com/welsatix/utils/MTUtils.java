package com.welsatix.utils;

/** String checks shared by the engine wrappers. */
public class MTUtils {
    /** True for a string that is not null and not empty. */
    public static boolean isValidString(String s) {
        return s != null && !s.isEmpty();
    }
}
