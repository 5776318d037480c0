package com.qihoo.livecloud.tools;

import android.util.Base64;

/**
 * Base64 with the URL-safe alphabet ('-' and '_').
 */
public class URLSafeBase64 {

    /** flags are android.util.Base64 flags; URL_SAFE is always added. */
    public static byte[] decode(String input, int flags) {
        return Base64.decode(input, flags | Base64.URL_SAFE);
    }
}
