package com.bralefen.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.bralefen.h5.H5UrlConstants;

import java.util.Collection;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** String resources and text helpers of the app's screens. */
public class StringUtils {

    private static final String ELLIPSIS = "...";
    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(\\d+(\\.\\d+)?)");

    // ---- resources ----
    public static String getString(int resId) {
        return StringUtilsLite.getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return StringUtilsLite.getString(resId, args);
    }

    public static String getStringById(int resId) {
        return getString(resId);
    }

    public static String getResourceString(int resId) {
        return getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String formatString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String formatString(String pattern, Object... args) {
        return format(pattern, args);
    }

    public static String format(String pattern, Object... args) {
        return String.format(Locale.getDefault(), pattern, args);
    }

    /** Server and resource texts carry line breaks as the two characters "\n". */
    public static String formatText(String text) {
        return StringUtilsLite.formatText(text);
    }

    // ---- shortening ----
    /** The part [start, end) of text, clamped to its length; null stays null. */
    public static String substring(String text, int start, int end) {
        if (text == null) {
            return null;
        }
        int len = text.length();
        int from = Math.max(0, Math.min(start, len));
        return text.substring(from, Math.max(from, Math.min(end, len)));
    }

    public static String subString(String text, int start, int end) {
        return substring(text, start, end);
    }

    /** At most max characters, with "..." when cut and ellipsis is asked for. */
    public static String truncate(String text, int max, boolean ellipsis) {
        return StringUtilsLite.truncate(text, max, ellipsis, false);
    }

    /** The number the text starts with ("100金币" gives "100"), or "" if it starts with none. */
    public static String extractLeadingNumber(String text) {
        if (text == null) {
            return "";
        }
        Matcher m = LEADING_NUMBER.matcher(text);
        return m.find() ? m.group(1) : "";
    }

    public static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    public static String toDisplayText(String text) {
        return text == null ? "" : formatText(text);
    }

    public static String formatTitle(String title) {
        return title == null ? null : title.trim();
    }

    public static String processShareText(String text) {
        return text == null ? null : text.replaceAll("\\s+", " ").trim();
    }

    public static String join(Collection<?> items, String separator) {
        return items == null ? "" : TextUtils.join(separator, items);
    }

    // ---- spans ----
    /** Sets text with the range [start, end) drawn in color. */
    public static void setColorSpanText(TextView view, String text, int start, int end, int color) {
        if (view == null || text == null) {
            return;
        }
        SpannableString span = new SpannableString(text);
        int from = Math.max(0, Math.min(start, text.length()));
        int to = Math.max(from, Math.min(end, text.length()));
        span.setSpan(new ForegroundColorSpan(color), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(span);
    }

    public static void setSpanColor(TextView view, String text, int start, int end, int color) {
        setColorSpanText(view, text, start, end, color);
    }

    // ---- urls ----
    public static boolean isUrl(String text) {
        return StringUtilsLite.isLinkUrl(text);
    }

    public static boolean isValidUrl(String text) {
        return !TextUtils.isEmpty(text) && text.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+$");
    }

    /** Logs a url that is about to be loaded but is no http(s) link. */
    public static void checkUrl(String url) {
        if (!isUrl(url)) {
            LivingLog.logWarning("StringUtils", "checkUrl not a link: " + url);
        }
    }

    /** Protocol-relative image urls ("//host/x.png") get https. */
    public static String normalizeUrl(String url) {
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }

    public static String formatImageUrl(String url) {
        return normalizeUrl(url);
    }

    public static String toImageUrl(String url) {
        return normalizeUrl(url);
    }

    public static String getResizedImageUrl(String url) {
        return normalizeUrl(url);
    }

    /** Escapes text for use inside a single-quoted JavaScript string literal. */
    public static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String escapeForJs(String text) {
        return escapeJs(text);
    }

    // ---- addresses of the app's H5 pages (H5UrlConstants holds the fixed ones) ----
    private static final String H5_PAGES = H5UrlConstants.H5_DOMAIN_PREFIX + "/static/html/";

    private static String withQuery(String url, String... keyValues) {
        android.net.Uri.Builder b = android.net.Uri.parse(url).buildUpon();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                b.appendQueryParameter(keyValues[i], keyValues[i + 1]);
            }
        }
        return b.build().toString();
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    /** The fans' contribution list: of the anchor's room or of the user's fans. */
    public static String getContributeUrl(boolean anchor, boolean fans) {
        return withQuery(H5_PAGES + "contribute/index.html", "anchor", flag(anchor), "fans", flag(fans));
    }

    public static String getPrivateChatUrl(boolean inRoom) {
        return withQuery(H5_PAGES + "proom/privatechat.html", "inroom", flag(inRoom));
    }

    /** The H5 card of a user met in a room. */
    public static String getH5Url(boolean inRoom) {
        return withQuery(H5_PAGES + "user/card.html", "inroom", flag(inRoom));
    }

    /** The wallet page of the user, opened on the given tab. */
    public static String getUidUrl(String uid, String type) {
        return withQuery(H5UrlConstants.WALLET_DETAIL_URL, "uid", uid, "type", type);
    }

    public static String buildH5Url(String uid, String type) {
        return getUidUrl(uid, type);
    }

    public static String buildInvoiceUrl(String uid, String type) {
        return withQuery(H5_PAGES + "economic/invoice.html", "uid", uid, "type", type);
    }

    public static String getAccountUrl(String userId) {
        return withQuery(H5UrlConstants.WALLET_DETAIL_URL, "uid", userId);
    }

    public static String getWalletUrl(String userId) {
        return getAccountUrl(userId);
    }

    public static String getIncomeUrl(String uid) {
        return withQuery(H5UrlConstants.INCOME_DETAIL, "uid", uid);
    }

    public static String getMyIncomeUrl(String userId) {
        return getIncomeUrl(userId);
    }

    public static String getUserPageUrl(String uid) {
        return withQuery(H5_PAGES + "user/index.html", "uid", uid);
    }

    public static String getDisplayIdUrl() {
        return H5_PAGES + "displayid/index.html";
    }

    /** The help centre, opened on the given section (0 for its start page). */
    public static String getHelpUrl(int section) {
        return withQuery(H5UrlConstants.HELP, "type", String.valueOf(section));
    }

    public static String getGameUrl() {
        return H5_PAGES + "game/index.html";
    }
}
