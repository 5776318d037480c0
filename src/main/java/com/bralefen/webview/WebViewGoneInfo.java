package com.bralefen.webview;

import java.util.HashMap;

/**
 * The statistics fields of a web page whose render process died.
 */
public final class WebViewGoneInfo {

    private WebViewGoneInfo() {
    }

    public static HashMap<String, String> getMap(String from, boolean didCrash, String url) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from == null ? "" : from);
        map.put("crash", didCrash ? "1" : "0");
        map.put("url", url == null ? "" : url);
        return map;
    }
}
