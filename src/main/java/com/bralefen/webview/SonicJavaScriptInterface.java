/*
 * Holds nothing; its constructor takes a session client and ignores it.
 */
package com.bralefen.webview;

class SonicJavaScriptInterface {

    public SonicJavaScriptInterface(final SonicSessionClientImpl sonicSessionClient) {
    }
}
