// Stand-in for the chat server's gateway dispatcher: it asks the chat server that the kuaiya.server setting names (the server stand-in) for the long-link gateway; with no server set it answers "not connected".
package com.qihoo.qchat.agent;

import android.net.Uri;
import android.text.TextUtils;

import com.bralefen.network.HttpConstant;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the dispatcher for the long-link gateway addresses of this app and device, off the calling
 * thread: onSuccess with {gateway_master_ips, gateway_slave_ips, gateway_ports}, or onError.
 */
class Dispatcher {
    /**
     * Reported when no server is set, as the errno before any response is read, and when the
     * envelope has no errno.
     */
    static final int ERROR_NOT_CONNECTED = -1;
    static final String PATH = "/qchat/dispatcher";

    /**
     * With no server property set, onError runs at once on the calling thread. Otherwise the
     * request runs on a new "qchat-dispatcher" thread and the callback is invoked there. A null
     * callback is allowed.
     */
    void getData(final boolean autoLogin, final int appId, final String deviceId, final DispatcherDataCallback callback) {
        final String server = System.getProperty(HttpConstant.SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            if (callback != null) {
                callback.onError(ERROR_NOT_CONNECTED, "not connected");
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults stand unless a response envelope is parsed, so any failure before
                // that reports -1.
                int errno = ERROR_NOT_CONNECTED;
                String errmsg = "not connected";
                JSONObject data = null;
                try {
                    String url = Uri.parse(server + PATH).buildUpon()
                            .appendQueryParameter("app_id", String.valueOf(appId))
                            .appendQueryParameter("device_id", deviceId == null ? "" : deviceId)
                            .appendQueryParameter("auto_login", autoLogin ? "1" : "0").build().toString();
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    // Each timeout is 5 seconds, so an unreachable host ends up in the catch below
                    // and is reported as not connected.
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(5000);
                    try (InputStream in = c.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        // read returns -1 at end of stream, which ends the loop.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        // A missing errno falls back to -1, and a missing or non-object "data"
                        // leaves data null.
                        JSONObject env = new JSONObject(out.toString("UTF-8"));
                        errno = env.optInt("errno", ERROR_NOT_CONNECTED);
                        errmsg = env.optString("errmsg");
                        data = env.optJSONObject("data");
                    } finally {
                        c.disconnect();
                    }
                } catch (Exception e) {
                    errmsg = "not connected: " + e;
                }
                if (callback == null) {
                    return;
                }
                // Success needs both errno 0 and a data object. An errno of 0 without data still
                // goes to onError, with errno 0.
                if (errno == 0 && data != null) {
                    callback.onSuccess(data);
                } else {
                    callback.onError(errno, errmsg);
                }
            }
        }, "qchat-dispatcher").start();
    }
}
