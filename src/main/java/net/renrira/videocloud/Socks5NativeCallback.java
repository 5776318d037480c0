package net.renrira.videocloud;

import com.qihoo.videocloud.api.QHVCNet;

/**
 * Holds the app's socks5 header callback; the local server asks it, through getUrlHeader, for the
 * header of each proxied url.
 */
public class Socks5NativeCallback {
    private static volatile QHVCNet.Socks5HeaderCallback sCallback;

    /** Sets (or with null clears) the callback and tells the local server that one is set. */
    public static void setSocks5HeaderCallBack(QHVCNet.Socks5HeaderCallback callback) {
        sCallback = callback;
        if (callback != null) {
            try {
                LocalServer.setSocks5HeaderCallBack();
            } catch (UnsatisfiedLinkError e) {
                // the local server library is not loaded: its urls then go without the header
            }
        }
    }

    /** Called by the local server: the header for the url, or "" without a callback. */
    public static String getUrlHeader(String url) {
        QHVCNet.Socks5HeaderCallback callback = sCallback;
        String header = callback == null ? null : callback.getUrlHeader(url);
        return header == null ? "" : header;
    }
}
