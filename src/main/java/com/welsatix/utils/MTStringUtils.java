package com.welsatix.utils;

public class MTStringUtils {
    /** Joins a folder and a name with exactly one '/' between them. */
    public static String appendUrlString(String base, String name) {
        if (base == null || base.isEmpty()) {
            return name;
        }
        return base.endsWith("/") ? base + name : base + "/" + name;
    }
}
