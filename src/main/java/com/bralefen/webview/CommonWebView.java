package com.bralefen.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.bralefen.webview.bridge.IJSCallback;
import com.bralefen.webview.bridge.JSBridge;

import org.json.JSONObject;

/**
 * The app's web view: pages call native methods through its {@link JSBridge} (the object
 * "bralefenBridge" with postMessage(json), or prompt(json)), and get answers by callbackJS.
 */
public class CommonWebView extends WebView implements IJSCallback {

    public static final String BRIDGE_NAME = "bralefenBridge";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final JSBridge jsBridge = new JSBridge();

    public CommonWebView(Context context) {
        super(context);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        jsBridge.registerCallback(this);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(final String message) {
                main.post(() -> jsBridge.handleJSCall(message));
            }
        }, BRIDGE_NAME);
    }

    public JSBridge getJSBridge() {
        return jsBridge;
    }

    /** The script that calls the page function with the result (null result: no argument). */
    static String callbackScript(String callbackName, JSONObject result) {
        return callbackName + "(" + (result == null ? "" : result.toString()) + ")";
    }

    @Override
    public void callbackJS(String callbackName, JSONObject result) {
        callbackJSWithResult(callbackName, result, null);
    }

    /** As callbackJS; resultCallback gets what the page function returned. */
    public void callbackJSWithResult(String callbackName, JSONObject result, ValueCallback<String> resultCallback) {
        if (TextUtils.isEmpty(callbackName)) {
            return;
        }
        final String script = callbackScript(callbackName, result);
        Runnable run = () -> evaluateJavascript(script, resultCallback);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            main.post(run);
        }
    }

    /** The page failed to load; subclasses show it differently. */
    public void onReceivedError() {
    }
}
