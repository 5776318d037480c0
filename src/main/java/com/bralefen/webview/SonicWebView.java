/*
 * Wraps one H5 page. It holds the URL, user agent, bridge methods and clients until buildWebView
 * makes the RoundCornerWebView and applies them; setters called after building also update the
 * live view. When Sonic was on at creation and the URL is non-empty, a SonicSessionClientImpl
 * bound to a session for that URL does the loading; otherwise loadUrl goes straight to the web
 * view. The private Client passes page events on to the SonicClient. Chrome handles bridge calls
 * sent through prompt() and forwards everything else to the screen's chrome client. buildWebView
 * must run before loadUrl, and onDestroy clears the view and clients.
 */
package com.bralefen.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralefen.webview.bridge.IJSBridgeMethod;
import com.bralefen.webview.bridge.IJSCallDefault;
import com.tencent.sonic.sdk.SonicSession;

import java.util.HashMap;

/**
 * One H5 page: builds the {@link CommonWebView} for a URL (through a Sonic session when Sonic is
 * on), joins it to the page's bridge methods, and reports the page's loading to a
 * {@link SonicClient}.
 */
public class SonicWebView {

    /** What the screen showing the page hears of its loading; every method is optional. */
    public interface SonicClient {
        /**
         * All defaults do nothing, except the SSL default, which cancels.
         */
        default void onPageStarted(SonicWebView sonicWebView, WebView webView, String url, Bitmap favicon) {
        }

        default void onPageFinished(SonicWebView sonicWebView, WebView webView, String url) {
        }

        default void onReceivedError(SonicWebView sonicWebView, WebView webView, int errorCode, String description, String failingUrl) {
        }

        default void onReceivedHttpError(SonicWebView sonicWebView, WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        }

        /**
         * Cancelling refuses to load over a bad certificate unless the screen overrides this.
         */
        default void onReceivedSslError(SonicWebView sonicWebView, WebView webView, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        /**
         * False lets the web view load the URL itself.
         */
        default boolean shouldOverrideUrlLoading(SonicWebView sonicWebView, WebView webView, String url) {
            return false;
        }

        default boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
            return false;
        }
    }

    /**
     * The screen's chrome client, with the single-Uri file chooser entry points of older WebViews:
     * each shorter form passes empty accept type and capture on; by default the chooser is declined.
     */
    public static class SonicWebChromeClient extends WebChromeClient {
        /**
         * The shorter forms fill in an empty accept type and then an empty capture, ending in the
         * three-argument form.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooser(valueCallback, "");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            openFileChooser(valueCallback, acceptType, "");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            if (valueCallback != null) {
                // Answering null means "nothing chosen", so the page's upload does not wait
                // forever.
                valueCallback.onReceiveValue(null);
            }
        }
    }

    /**
     * Final: any Sonic session is bound to this URL, though loadUrl may be given another.
     */
    private final String url;
    /**
     * Fixed at creation; SonicHelper passes true only when Sonic is switched on and the engine was
     * initialised.
     */
    private final boolean sonicOpen;
    private String userAgent;
    private String defaultTitle;
    private boolean round;
    /**
     * These fields are kept so buildWebView can apply what was set before the view existed.
     */
    private HashMap<String, IJSBridgeMethod> bridgeMethods;
    private IJSCallDefault defaultJSCall;
    private SonicClient sonicClient;
    private WebChromeClient chromeClient;
    private RoundCornerWebView webView;
    private SonicSessionClientImpl sessionClient;

    SonicWebView(String url, String userAgent, boolean sonicOpen) {
        this.url = url;
        this.userAgent = userAgent;
        this.sonicOpen = sonicOpen;
    }

    public SonicWebView setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        // An empty agent leaves the view's current string as it is.
        if (webView != null && !TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(userAgent);
        }
        return this;
    }

    public SonicWebView setJSBridgeMethod(HashMap<String, IJSBridgeMethod> methods) {
        this.bridgeMethods = methods;
        if (webView != null) {
            // Registered now if the view exists, otherwise at build time.
            webView.getJSBridge().registerMethods(methods);
        }
        return this;
    }

    public SonicWebView setJSBridgeDefaultJSCall(IJSCallDefault call) {
        this.defaultJSCall = call;
        if (webView != null) {
            webView.getJSBridge().setPreloadJSCall(call);
        }
        return this;
    }

    /** Title to show while the page gives none. */
    public SonicWebView setDefaultTitle(String title) {
        this.defaultTitle = title;
        return this;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    /** Build a web view with rounded corners. */
    public SonicWebView setRoundWebView(boolean round) {
        this.round = round;
        return this;
    }

    public void setSonicClient(SonicClient client) {
        this.sonicClient = client;
    }

    public void setSonicWebChromeClient(WebChromeClient client) {
        this.chromeClient = client;
    }

    /** Makes the web view (once) for this page; the URL is loaded by {@link #loadUrl}. */
    public RoundCornerWebView buildWebView(Context context) {
        // A second call returns the same view; later changes go through the setters above.
        if (webView != null) {
            return webView;
        }
        webView = new RoundCornerWebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (!TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(userAgent);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getJSBridge().registerMethods(bridgeMethods);
        webView.getJSBridge().setPreloadJSCall(defaultJSCall);
        // Both clients are always installed; the screen's chrome client is reached only through
        // Chrome.
        webView.setWebViewClient(new Client());
        webView.setWebChromeClient(new Chrome());
        // Without a session client, loadUrl loads directly into the view.
        if (sonicOpen && !TextUtils.isEmpty(url)) {
            sessionClient = new SonicSessionClientImpl(this);
            sessionClient.setWebView(webView);
            sessionClient.bindSession(new SonicSession(url));
        }
        return webView;
    }

    public void loadUrl(String pageUrl) {
        // Does nothing before buildWebView or for an empty URL.
        if (webView != null && !TextUtils.isEmpty(pageUrl)) {
            if (sessionClient != null) {
                sessionClient.loadUrl(pageUrl, null);
            } else {
                webView.loadUrl(pageUrl);
            }
        }
    }

    public String getUrl() {
        // Before building, this is the construction URL; after, it is whatever the view reports.
        return webView != null ? webView.getUrl() : url;
    }

    /** Goes back in the page's history; false when there is nothing to go back to. */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** The Sonic session got an HTTP error for the page. */
    public void onSessionHttpError(int httpCode, String failingUrl) {
        if (sonicClient != null && webView != null) {
            // The HTTP code goes through as errorCode; for example, 404 gives the description
            // "http error 404".
            sonicClient.onReceivedError(this, webView, httpCode, "http error " + httpCode, failingUrl);
        }
    }

    public void onDestroy() {
        // With a session client, releasing the session takes the place of calling destroy on the
        // view here.
        if (sessionClient != null) {
            sessionClient.release();
            sessionClient = null;
        } else if (webView != null) {
            webView.destroy();
        }
        if (webView != null) {
            // The bridge is torn down in both cases.
            webView.getJSBridge().destroy();
        }
        // Cleared so that events arriving after destruction find no client: Client skips them, and
        // Chrome's prompt falls through to false.
        webView = null;
        sonicClient = null;
        chromeClient = null;
    }

    /**
     * With no SonicClient every event is ignored, except an SSL error, which is cancelled.
     */
    private class Client extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
            if (sonicClient != null) {
                sonicClient.onPageStarted(SonicWebView.this, view, pageUrl, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String pageUrl) {
            if (sonicClient != null) {
                sonicClient.onPageFinished(SonicWebView.this, view, pageUrl);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (sonicClient != null) {
                sonicClient.onReceivedError(SonicWebView.this, view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (sonicClient != null) {
                sonicClient.onReceivedHttpError(SonicWebView.this, view, request, errorResponse);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (sonicClient != null) {
                sonicClient.onReceivedSslError(SonicWebView.this, view, handler, error);
            } else {
                handler.cancel();
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {
            // False without a client, so the view loads the URL itself.
            return sonicClient != null && sonicClient.shouldOverrideUrlLoading(SonicWebView.this, view, pageUrl);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            return sonicClient != null && sonicClient.onRenderProcessGone(view, detail);
        }
    }

    /** Bridge calls sent by prompt(); everything else goes to the screen's chrome client. */
    private class Chrome extends WebChromeClient {
        @Override
        public boolean onJsPrompt(WebView view, String pageUrl, String message, String defaultValue, JsPromptResult result) {
            // When the bridge takes the message, confirming with an empty string answers the
            // page's prompt and returning true stops the default dialog.
            if (webView != null && webView.getJSBridge().handleJSCall(message)) {
                result.confirm("");
                return true;
            }
            // Otherwise the screen's client decides, or false shows the web view's own prompt
            // dialog.
            return chromeClient != null && chromeClient.onJsPrompt(view, pageUrl, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (chromeClient != null) {
                chromeClient.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (chromeClient != null) {
                chromeClient.onReceivedTitle(view, title);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String pageUrl, String message, JsResult result) {
            // Without a screen client, false gives the web view's default alert.
            return chromeClient != null && chromeClient.onJsAlert(view, pageUrl, message, result);
        }

        @Override
        public void onCloseWindow(WebView window) {
            if (chromeClient != null) {
                chromeClient.onCloseWindow(window);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
            // Without a screen client, false means no chooser is shown.
            return chromeClient != null && chromeClient.onShowFileChooser(view, filePathCallback, params);
        }
    }
}
