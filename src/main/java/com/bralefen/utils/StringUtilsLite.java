package com.bralefen.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

import java.nio.charset.StandardCharsets;

/**
 * String lookups through the app Context, plus the small text helpers of the lighter modules:
 * default phone region values for the login screens and name shortening.
 */
public class StringUtilsLite {

    /** The default phone area code: mainland China. */
    private static final String DEFAULT_MOBILE_CODE = "+86";
    private static final String ELLIPSIS = "...";

    public static String getString(int resId) {
        Context context = AppEnvLite.getContext();
        return context == null ? "" : context.getString(resId);
    }

    public static String getString(int resId, Object... args) {
        Context context = AppEnvLite.getContext();
        return context == null ? "" : context.getString(resId, args);
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static String getDefaultMobileCode() {
        return DEFAULT_MOBILE_CODE;
    }

    public static String getDefaultMbCode() {
        return DEFAULT_MOBILE_CODE;
    }

    public static String getDefaultAreaCode() {
        return DEFAULT_MOBILE_CODE;
    }

    public static String getDefaultCountryCode() {
        return DEFAULT_MOBILE_CODE;
    }

    public static String getDefaultRegionCode() {
        return DEFAULT_MOBILE_CODE;
    }

    /** The region name shown beside the code, as the phone-region picker hands it back. */
    public static String getDefaultMobileRegion() {
        return getString(com.qihoo.qchat.R.string.china);
    }

    public static String getDefaultMbRegion() {
        return getDefaultMobileRegion();
    }

    public static String getDefaultRegion() {
        return getDefaultMobileRegion();
    }

    public static String getDefaultRegionName() {
        return getDefaultMobileRegion();
    }

    public static String getDefaultAreaName() {
        return getDefaultMobileRegion();
    }

    /** Server texts carry line breaks as the two characters "\n". */
    public static String formatText(String text) {
        return text == null ? null : text.replace("\\n", "\n");
    }

    public static String formatAstro(String astro) {
        return astro == null ? "" : astro.trim();
    }

    /** The image service takes the url as it is; the size is only a hint. */
    public static String resizeImageUrl(String url, int width, int height) {
        return url;
    }

    public static boolean isLinkUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Cuts text to at most max characters (or bytes of UTF-8, when countBytes), adding "..." if
     * cut and ellipsis is asked for.
     */
    public static String truncate(String text, int max, boolean ellipsis, boolean countBytes) {
        if (text == null) {
            return null;
        }
        int end = countBytes ? charsWithinBytes(text, max) : Math.min(max, text.length());
        if (end >= text.length()) {
            return text;
        }
        return text.substring(0, end) + (ellipsis ? ELLIPSIS : "");
    }

    /** Like truncate by bytes (a Chinese character counts as two), with "" for null text. */
    public static String maxBytesWithEmpty(String text, int maxBytes, boolean ellipsis, boolean trim) {
        if (text == null) {
            return "";
        }
        if (trim) {
            text = text.trim();
        }
        int bytes = 0;
        int end = 0;
        while (end < text.length()) {
            int w = text.charAt(end) < 0x80 ? 1 : 2;
            if (bytes + w > maxBytes) {
                break;
            }
            bytes += w;
            end++;
        }
        return end >= text.length() ? text : text.substring(0, end) + (ellipsis ? ELLIPSIS : "");
    }

    private static int charsWithinBytes(String text, int maxBytes) {
        int bytes = 0;
        for (int i = 0; i < text.length(); i++) {
            bytes += String.valueOf(text.charAt(i)).getBytes(StandardCharsets.UTF_8).length;
            if (bytes > maxBytes) {
                return i;
            }
        }
        return text.length();
    }
}
