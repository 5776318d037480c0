package com.bralefen.user;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.bralefen.network.HttpConstant;

/**
 * Hands the signed-in user to the app's own web pages as cookies (userId, token and the page's
 * h5_token). Cookies go only to the app's domain (COOKIE_DOMAIN) or to a whitelisted site the caller matched;
 * any other page gets none.
 */
public class CookieUtils {

    /** The cookie domain of the app's own pages. */
    public static final String COOKIE_DOMAIN = ".app.example";
    /** The address the app's page cookies are stored under. */
    public static final String COOKIE_URL = "https://" + HttpConstant.WEB_HOST;

    /** Cookies for a page of the app's own domain. */
    public static void syncCookie(Context context, String url, String h5Token) {
        if (TextUtils.isEmpty(url) || !isOnDomain(url, COOKIE_DOMAIN)) {
            return;
        }
        setCookies(COOKIE_URL, COOKIE_DOMAIN, h5Token);
    }

    /** Cookies for a page of the whitelisted site siteDomain (the caller's match for url). */
    public static void setH5Cookie(Context context, String url, String h5Token, String siteDomain) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(siteDomain) || !isOnDomain(url, siteDomain)) {
            return;
        }
        String domain = siteDomain.startsWith(".") ? siteDomain : "." + siteDomain;
        String cookieUrl = url.startsWith("http") ? url : "https://" + siteDomain;
        setCookies(cookieUrl, domain, h5Token);
    }

    public static void setH5Cookies(Context context, String url, String h5Token, String siteDomain) {
        setH5Cookie(context, url, h5Token, siteDomain);
    }

    public static void setCookies(Context context, String url, String h5Token, String siteDomain) {
        setH5Cookie(context, url, h5Token, siteDomain);
    }

    private static boolean isOnDomain(String url, String domain) {
        String host = android.net.Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        String bare = domain.startsWith(".") ? domain.substring(1) : domain;
        return host.equals(bare) || host.endsWith("." + bare);
    }

    private static void setCookies(String cookieUrl, String domain, String h5Token) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (!TextUtils.isEmpty(UserUtilsLite.getUid())) {
            cookieManager.setCookie(cookieUrl, "userId=" + UserUtilsLite.getUid() + "; Domain=" + domain);
            cookieManager.setCookie(cookieUrl, "token=" + UserUtilsLite.getToken() + "; Domain=" + domain);
        }
        if (!TextUtils.isEmpty(h5Token)) {
            cookieManager.setCookie(cookieUrl, "h5_token=" + h5Token + "; Domain=" + domain);
        }
        cookieManager.flush();
    }
}
