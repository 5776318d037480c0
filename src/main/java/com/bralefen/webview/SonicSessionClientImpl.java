/*
 * Connects a Sonic session to a WebView: the session asks it to load pages, and it reports session
 * HTTP errors back to the owning SonicWebView. Content the session hands over as data is stored in
 * pendingData under its URL while that URL itself is loaded. takeData then returns and removes the
 * entry, so each one is handed out once. bindSession moves this object's callback from any earlier
 * session to the new one. After release the WebView is gone, and the load methods need setWebView
 * again.
 */
package com.bralefen.webview;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionCallback;
import com.tencent.sonic.sdk.SonicSessionClient;

import java.util.HashMap;

class SonicSessionClientImpl extends SonicSessionClient implements SonicSessionCallback {
    private WebView webView;
    private SonicWebView sonicWebView;

    SonicSessionClientImpl(SonicWebView sonicWebView) {
        this.sonicWebView = sonicWebView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Any exception during cleanup is printed and swallowed, so release never throws.
     */
    public void release() {
        try {
            if (webView != null) {
                webView.clearHistory();
                webView.destroy();
                webView = null;
            }
            if (pendingData != null) {
                pendingData.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One entry per URL; loading the same URL again before it is taken replaces the earlier data.
     */
    HashMap<String, String> pendingData = new HashMap<String, String>();

    @Override
    public void bindSession(SonicSession session) {
        // Unregisters from the previous session so its events no longer reach this object after
        // rebinding.
        if (this.session != null) {
            this.session.removeSessionCallback(this);
        }
        super.bindSession(session);
        session.addSessionCallback(this);
    }

    @Override
    public void onSessionHitCache() {
    }


    @Override
    public void onSessionDataUpdated(String dd) {
    }

    @Override
    public void onSessionTemplateChanged(String dd) {
    }

    @Override
    public void onSessionLoadLocalCache(String dd) {
        return;
    }

    @Override
    public void onSonicSessionRefresh() {

    }

    /**
     * Returns null if nothing was stored for the URL or the entry was already taken.
     */
    public String takeData(String url) {
        return pendingData.remove(url);
    }

    @Override
    public void onSessionSaveCache(String url, String htmlCacheFile, String tempDir) {

    }

    // The data is kept by URL and the URL itself is loaded, so the data can be taken when it is requested.
    @Override
    public void loadDataWithBaseUrl(String dd, String dataWithBaseUrl, String mimeType, String encoding, String historyUrl) {
        pendingData.put(dd, dataWithBaseUrl);
        webView.loadUrl(dd);
    }

    @Override
    public void loadDataWithBaseUrlAndHeader(String dd, String dataWithBaseUrl, String mimeType, String encoding, String historyUrl, HashMap<String, String> headers) {
        // The headers are not used; this behaves exactly like loadDataWithBaseUrl.
        loadDataWithBaseUrl(dd, dataWithBaseUrl, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String dd, Bundle bundle) {
        // The bundle is not used.
        webView.loadUrl(dd);
    }

    @Override
    public void onSessionUnAvailable() {
    }

    @Override
    public void onSessionFirstLoad(String s) {
    }

    @Override
    public void onSessionDestroy() {
    }

    @Override
    public void onSessionHttpError(int httpCode) {
        // Codes below 400 and calls with no bound session are ignored.
        if (httpCode >= 400) {
            if (session != null) {
                Log.e("SonicSessionClientImpl", "HttpError " + httpCode + "  " + session.srcUrl);
                // Only a known non-http scheme is ignored.
                boolean request = true;
                final Uri uri = Uri.parse(session.srcUrl);
                if (uri != null) {
                    final String scheme = uri.getScheme();
                    if (scheme != null) {
                        String lowerCaseScheme = scheme.toLowerCase();
                        request = TextUtils.equals(lowerCaseScheme, "http") || TextUtils.equals(lowerCaseScheme, "https");
                    }
                }
                if (!request) {
                    Log.e("SonicSessionClientImpl", "HttpError " + session.srcUrl + " not http request ignore.");
                    return;
                }

                // Only reached for an http or https source URL with a code of at least 400.
                if (sonicWebView != null) {
                    sonicWebView.onSessionHttpError(httpCode, session.srcUrl);
                }
            }
        }
    }
}
