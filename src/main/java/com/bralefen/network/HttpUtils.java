package com.bralefen.network;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ExtraInfo;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * URL helpers and the client parameters every request to the app server carries.
 */
public class HttpUtils {

    /** Domains of the app's own servers and pages (trusted by the H5 screens). */
    private static final String[] SAFE_DOMAINS = {"app.example"};

    private static final SecureRandom RANDOM = new SecureRandom();

    private static int sHttpEnv = HttpConstant.HTTP_ENV;

    public static void setHttpEnv(int env) {
        sHttpEnv = env;
    }

    /**
     * The client parameters: platform, app version and channel, device, OS and environment, and
     * the signed-in user's uid and token (none when signed out).
     */
    public static HashMap<String, String> getBaseParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("version", nonNull(AppEnvLite.getVersionName()));
        params.put("channel", nonNull(AppEnvLite.getChannel()));
        params.put("model", nonNull(Build.MODEL));
        params.put("os_version", nonNull(Build.VERSION.RELEASE));
        params.put("env", String.valueOf(sHttpEnv));
        if (AppEnvLite.getContext() != null && UserUtilsLite.hasToken()) {
            params.put("uid", nonNull(UserUtilsLite.getUid()));
            params.put("token", nonNull(UserUtilsLite.getToken()));
        }
        return params;
    }

    /** The client parameters as a query string ("k=v&k2=v2", values encoded). */
    public static String getCommonParams() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : getBaseParams().entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
        }
        return sb.toString();
    }

    /** The values a signed request carries: network type, a random value, the server time (s), the version. */
    public static ExtraInfo getExtraInfo() {
        ExtraInfo info = new ExtraInfo();
        info.network = HttpUtilsLite.getNetworkType(AppEnvLite.getContext());
        info.rand = String.valueOf(100000 + RANDOM.nextInt(900000));
        info.time = HttpUtilsLite.currentTime() / 1000;
        info.version = nonNull(AppEnvLite.getVersionName());
        return info;
    }

    public static String getUserAgent() {
        return AppEnvLite.getAppName() + "/" + AppEnvLite.getVersionName()
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /** The URL with the parameters added to its query (values encoded); null params leave it. */
    public static String buildUrl(String url, Map<String, ?> params) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        if (url.endsWith("?") || url.endsWith("&")) {
            sep = 0;
        }
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (e.getKey() == null) {
                continue;
            }
            if (sep != 0) {
                sb.append(sep);
            }
            sep = '&';
            sb.append(Uri.encode(e.getKey())).append('=')
                    .append(Uri.encode(e.getValue() == null ? "" : String.valueOf(e.getValue())));
        }
        return sb.toString();
    }

    public static String appendParams(String url, Map<String, ?> params) {
        return buildUrl(url, params);
    }

    public static String appendQueryParams(String url, Map<String, ?> params) {
        return buildUrl(url, params);
    }

    public static String getUrlWithParams(String url, Map<String, ?> params) {
        return buildUrl(url, params);
    }

    /** Whether the host (or the host of the URL) is one of the app's own domains. */
    public static boolean isSafeHost(String hostOrUrl) {
        if (TextUtils.isEmpty(hostOrUrl)) {
            return false;
        }
        String host = hostOrUrl.contains("://") ? Uri.parse(hostOrUrl).getHost() : hostOrUrl;
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        for (String d : SAFE_DOMAINS) {
            if (host.equals(d) || host.endsWith("." + d)) {
                return true;
            }
        }
        return false;
    }

    /** Whether an H5 URL may be opened in the app's own preloaded web view (http/https, own host). */
    public static boolean isInWhiteList(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && isSafeHost(url);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
