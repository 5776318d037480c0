package com.bralefen.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bralefen.webview.bridge.IJSBridgeMethod;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the web dialog pages. It gives the page's JS bridge its methods: "getParams" answers
 * the page's parameters (scene...), "close" closes the page, plus what the subclass registers.
 * The window gets a translucent status bar unless the subclass turns it off before onCreate.
 */
public class BaseJsBridgeActivity extends BaseActivity {
    private boolean translucentStatusBar = true;
    private WebView webView;

    /** Call before super.onCreate. */
    protected void setTranslucentStatusBar(boolean translucent) {
        translucentStatusBar = translucent;
    }

    protected void setStatusBarImmersive(boolean immersive) {
        setTranslucentStatusBar(immersive);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (translucentStatusBar) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
    }

    /** Parameters the page can ask for with "getParams". */
    protected HashMap<String, Object> getJsBridgeParams() {
        return new HashMap<>();
    }

    protected HashMap<String, Object> getSceneParams() {
        return new HashMap<>();
    }

    /** Adds the subclass's own bridge methods. */
    protected void registerJSBridgeMethods(HashMap<String, IJSBridgeMethod> methods) {
    }

    protected void registerJsBridgeMethods(HashMap<String, IJSBridgeMethod> methods) {
    }

    /** Every method the page may call. */
    public HashMap<String, IJSBridgeMethod> getJSBridgeMethod() {
        HashMap<String, IJSBridgeMethod> methods = new HashMap<>();
        methods.put("getParams", (method, callback, params) -> {
            Map<String, Object> all = new HashMap<>(getJsBridgeParams());
            all.putAll(getSceneParams());
            answer(callback, new JSONObject(all));
        });
        methods.put("close", (method, callback, params) -> runOnUiThread(this::finish));
        registerJSBridgeMethods(methods);
        registerJsBridgeMethods(methods);
        return methods;
    }

    public HashMap<String, IJSBridgeMethod> getJsBridgeMethod() {
        return getJSBridgeMethod();
    }

    public HashMap<String, IJSBridgeMethod> getJSBridgeMethods() {
        return getJSBridgeMethod();
    }

    /** Prepares the page's web view (scripts, storage, transparent background) and answers through it. */
    protected void setupWebView(WebView view) {
        webView = view;
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    protected void attachWebView(WebView view) {
        setupWebView(view);
    }

    private void answer(final String callback, final JSONObject result) {
        if (webView == null || callback == null || callback.isEmpty()) {
            return;
        }
        final String script = callback + "(" + result + ")";
        runOnUiThread(() -> {
            if (webView != null) {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        webView = null;
        super.onDestroy();
    }
}
