package com.bralefen.dispatch;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Loads an H5 page ahead of time in a hidden WebView (on the application context), so that its
 * files are in the web cache when the user opens it; release() drops the WebView.
 */
public class WebViewPreLoadHelper {

    private static WebViewPreLoadHelper instance;

    private final Context context;

    private WebView webView;

    private WebViewPreLoadHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized WebViewPreLoadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WebViewPreLoadHelper(context);
        }
        return instance;
    }

    public void preload(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (webView == null) {
            webView = new WebView(context);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webView.loadUrl(url);
    }

    public void release() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }
}
