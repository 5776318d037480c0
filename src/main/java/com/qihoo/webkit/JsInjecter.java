/*
 * Wraps a JavaScript source, taken from a file, an asset, a byte array or a string, into a
 * javascript: URL that adds the source once as a script tag in the page head, keyed by an element
 * id. The URL is built once in the constructor. inject then loads it into a WebView until
 * onInjected sets the flag, and clearFlags allows loading again. A callback set through
 * setOnInjectedMethod runs in the page after the script check.
 */
package com.qihoo.webkit;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class JsInjecter {
    private String mOnInjectedMethod = "";
    /**
     * Volatile so that a write made on one thread is seen by inject on another; only onInjected
     * sets it and only clearFlags resets it.
     */
    private volatile boolean mInjected = false;
    private final String mInjectedName;
    private final String mJavascriptFormat;

    public void clearFlags() {
        mInjected = false;
    }

    public String getInjectedName() {
        return this.mInjectedName;
    }

    public String getJavascript() {
        // Fills the single %s with the callback; base64 text holds no percent sign, so the
        // embedded script cannot disturb the formatting. With setOnInjectedMethod("bridge",
        // "done") the slot becomes window.bridge.done(); and with no callback set it stays empty.
        return String.format(Locale.getDefault(), this.mJavascriptFormat, new Object[]{this.mOnInjectedMethod});
    }

    public void inject(WebView webView) {
        if (!TextUtils.isEmpty(this.mJavascriptFormat)) {
            // Skips loading while the flag is set; until onInjected is called, each call loads the
            // URL again, and the page side avoids a second script tag by looking up the id.
            if (!this.mInjected) {
                webView.loadUrl(getJavascript());
            }
        }
    }

    public boolean isInjected() {
        return this.mInjected;
    }

    public void onInjected() {
        this.mInjected = true;
    }

    public void setOnInjectedMethod(String className, String methodName) {
        this.mOnInjectedMethod = "window." + className + "." + methodName + "();";
    }


    public JsInjecter(File injectedFile, String injectedName) throws IOException {
        this.mInjectedName = injectedName;
        InputStream is = null;
        try {
            is = new FileInputStream(injectedFile);
            byte[] jsB64 = new byte[is.available()];
            is.read(jsB64);
            this.mJavascriptFormat = buildJavascriptFormat(jsB64);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public JsInjecter(byte[] jsData, String injectedName) {
        this.mInjectedName = injectedName;
        this.mJavascriptFormat = buildJavascriptFormat(jsData);
    }

    public JsInjecter(String jsString, String injectedName) throws UnsupportedEncodingException {
        this(jsString.getBytes("UTF-8"), injectedName);
    }

    public JsInjecter(Context context, String jsAssetsPath, String injectedName) throws IOException {
        InputStream is = null;
        this.mInjectedName = injectedName;
        try {
            AssetManager am = context.getAssets();
            is = am.open(jsAssetsPath);
            byte[] jsB64 = new byte[is.available()];
            is.read(jsB64);
            this.mJavascriptFormat = buildJavascriptFormat(jsB64);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    protected String buildJavascriptFormat(byte[] jsData) {
        // NO_WRAP keeps the encoded text on one line inside the URL.
        String jsB64 = Base64.encodeToString(jsData, Base64.NO_WRAP);
        // atob yields the bytes as Latin-1 characters; escape followed by decodeURIComponent turns
        // them back into the UTF-8 text the constructors read.
        return new StringBuffer().append("javascript:(function() {").append("  try {").append("    var c = document.getElementById('" + this.mInjectedName + "');").append("    if (c) {").append("      console.log('" + this.mInjectedName + " has injected!')").append("    } else {").append("      var parent = document.getElementsByTagName('head').item(0);").append("      var script = document.createElement('script');").append("      script.id = '" + this.mInjectedName + "';").append("      script.type = 'text/javascript';").append("      script.innerHTML = decodeURIComponent(escape(window.atob('" + jsB64 + "')));").append("      parent.appendChild(script)").append("    }").append("    %s").append("  } catch (e) {}").append("})()").toString();
    }
}
