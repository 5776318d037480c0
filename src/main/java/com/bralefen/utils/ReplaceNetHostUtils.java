package com.bralefen.utils;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Host replacements for requests: a JSON object {"old.host": "new.host"} kept under
 * "replace_net_host" (written by the cloud config). It is loaded at start and again each time the
 * app comes back to the foreground, and is not reloaded while the app is in the background. Each
 * request's URL goes through replaceHost before it is sent.
 */
public class ReplaceNetHostUtils {
    static final String KEY = "replace_net_host";
    private static volatile Map<String, String> hosts = Collections.emptyMap();
    private static volatile boolean background;

    /** Reads the stored replacements; bad JSON leaves none. */
    public static void loadHosts() {
        Map<String, String> map = new HashMap<>();
        String json = PreferenceManagerLite.getString(KEY, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    map.put(k, obj.optString(k));
                }
            } catch (Exception e) {
                map.clear();
            }
        }
        hosts = map;
    }

    /** The url with its host swapped for the stored replacement, if one is kept for it. */
    public static String replaceHost(String url) {
        Map<String, String> map = hosts;
        if (map.isEmpty() || TextUtils.isEmpty(url)) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int hostStart = schemeEnd + 3;
        int hostEnd = hostStart;
        while (hostEnd < url.length() && ":/?#".indexOf(url.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        String replacement = map.get(url.substring(hostStart, hostEnd));
        if (TextUtils.isEmpty(replacement)) {
            return url;
        }
        return url.substring(0, hostStart) + replacement + url.substring(hostEnd);
    }

    public static void onAppBackground() {
        background = true;
    }

    public static void onAppForeground() {
        if (background) {
            background = false;
            loadHosts();
        }
    }
}
