package com.qihoo.videocloud.config;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Switches of the video network module from the cloud control JSON (its "net" object): local
 * server, P2P, preload cache, persistence, proxy url, reporting the original url, and whether the
 * local server is tried before P2P. Each is 1 for on; a missing key is 0 (off).
 */
public class CloudControlNet {
    int enableLocalserver;
    int enableP2P;
    int enablePreloadCache;
    int enablePersistence;
    int enableProxyUrl;
    int notifyOriginalUrl;
    int firstLocalserverThenP2P;

    /** Never null: malformed or missing JSON leaves every switch off. */
    public static CloudControlNet fromJsonStr(String json) {
        CloudControlNet net = new CloudControlNet();
        if (TextUtils.isEmpty(json)) {
            return net;
        }
        try {
            JSONObject o = new JSONObject(json).optJSONObject("net");
            if (o != null) {
                net.enableLocalserver = o.optInt("enable_localserver");
                net.enableP2P = o.optInt("enable_p2p");
                net.enablePreloadCache = o.optInt("enable_preload_cache");
                net.enablePersistence = o.optInt("enable_persistence");
                net.enableProxyUrl = o.optInt("enable_proxy_url");
                net.notifyOriginalUrl = o.optInt("notify_original_url");
                net.firstLocalserverThenP2P = o.optInt("first_localserver_then_p2p");
            }
        } catch (Throwable ignored) {
        }
        return net;
    }

    public int getEnableLocalserver() {
        return enableLocalserver;
    }

    public int getEnableP2P() {
        return enableP2P;
    }

    public int getEnablePreloadCache() {
        return enablePreloadCache;
    }

    public int getEnablePersistence() {
        return enablePersistence;
    }

    public int getEnableProxyUrl() {
        return enableProxyUrl;
    }

    public int getNotifyOriginalUrl() {
        return notifyOriginalUrl;
    }

    public int getFirstLocalserverThenP2P() {
        return firstLocalserverThenP2P;
    }

    @Override
    public String toString() {
        return "CloudControlNet{localserver=" + enableLocalserver + ", p2p=" + enableP2P + ", preloadCache="
                + enablePreloadCache + ", persistence=" + enablePersistence + ", proxyUrl=" + enableProxyUrl
                + ", notifyOriginalUrl=" + notifyOriginalUrl + ", firstLocalserverThenP2P=" + firstLocalserverThenP2P + "}";
    }
}
