package com.bralefen.utils;

import com.bralefen.user.UserUtilsLite;

/**
 * The "dcsn" serial of a purchase request, which lets the server spot a request sent twice: the
 * user's uid, the parts naming what is bought, and the current time in milliseconds, joined.
 */
public class DcsnManager {

    public static String build(String... parts) {
        StringBuilder sb = new StringBuilder(UserUtilsLite.getUid());
        for (String part : parts) {
            sb.append(part);
        }
        return sb.append(System.currentTimeMillis()).toString();
    }

    public static String buildDcsn(String... parts) {
        return build(parts);
    }
}
