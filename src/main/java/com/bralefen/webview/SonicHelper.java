package com.bralefen.webview;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

/**
 * Settings of the H5 page engine (user agent, Sonic on/off, cache folders) and the maker of
 * {@link SonicWebView}s; also keeps pages built ahead of time under a tag.
 */
public class SonicHelper {

    private static volatile SonicHelper instance;

    private final Context context;
    private String userAgent;
    private int sessionMode;
    private boolean supportLocalServer;
    private File cacheFile;
    private File cacheResourceFile;
    private boolean sonicOpen;
    private boolean engineReady;
    private String userAccount = "";
    private final HashMap<String, SonicWebView> preloaded = new HashMap<>();

    private SonicHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SonicHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (SonicHelper.class) {
                if (instance == null) {
                    instance = new SonicHelper(context);
                }
            }
        }
        return instance;
    }

    public SonicHelper setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public SonicHelper setSessionMode(int sessionMode) {
        this.sessionMode = sessionMode;
        return this;
    }

    public SonicHelper setSupportLocalServer(boolean support) {
        this.supportLocalServer = support;
        return this;
    }

    public SonicHelper setCacheFile(File dir) {
        this.cacheFile = dir;
        return this;
    }

    public SonicHelper setCacheResourceFile(File dir) {
        this.cacheResourceFile = dir;
        return this;
    }

    /** Pages go through Sonic sessions only when this is on (cloud switch webview_sonic_switch). */
    public SonicHelper setSonicOpen(boolean open) {
        this.sonicOpen = open;
        return this;
    }

    /** Makes the cache folders; pages use Sonic only after this. */
    public void initSonicEngine() {
        if (cacheFile != null) {
            cacheFile.mkdirs();
        }
        if (cacheResourceFile != null) {
            cacheResourceFile.mkdirs();
        }
        engineReady = true;
    }

    /** The signed-in account, whose pages' caches are kept apart. */
    public void setUserAccount(String uid) {
        this.userAccount = uid == null ? "" : uid;
    }

    public SonicWebView buildSonic(String url) {
        return new SonicWebView(url, userAgent, sonicOpen && engineReady);
    }

    public SonicWebView getPreloadWebView(String tag) {
        synchronized (preloaded) {
            return preloaded.get(tag);
        }
    }

    public void removePreloadWebView(String tag) {
        SonicWebView page;
        synchronized (preloaded) {
            page = preloaded.remove(tag);
        }
        if (page != null) {
            page.onDestroy();
        }
    }
}
