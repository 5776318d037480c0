/*
 * Sends a URL-encoded form by POST and hands the outcome to an HttpCallBack. post() starts a new
 * thread for each call, and that thread runs execute(). execute() opens the connection, writes the
 * body, reads the reply through read() and calls onSuccess or onFailed. fail() turns each class of
 * exception into its ERROR_* code. Calls share nothing but the final fields, so one instance can
 * be posted more than once.
 */
package com.qihoo.livecloud.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST of the SDK on its own thread. A 2xx reply goes to onSuccess with the body; any other
 * status goes to onFailed with the status code and the body; transport errors give an ERROR_* code.
 */
public class LCHttpPost {
    private static final int TIMEOUT_MS = 15000;
    private final String url;
    private final LiveCloudHttpParam param;
    private final HttpCallBack callBack;

    public LCHttpPost(String url, LiveCloudHttpParam param, HttpCallBack callBack) {
        this.url = url;
        // A null param becomes an empty one, so execute() can read both maps without checks.
        this.param = param == null ? new LiveCloudHttpParam() : param;
        this.callBack = callBack;
    }

    public void post() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        }, "LCHttpPost").start();
    }

    void execute() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            // This is set before the custom headers, so a Content-Type among them replaces it.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            for (Map.Entry<String, String> e : param.getRequestProperty().entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            // Example: a form of {a: "x y"} is sent as a=x+y. With several fields, their order
            // follows the map's iteration order.
            byte[] body = encodeForm(param.getPostParameter()).getBytes("UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            // Non-2xx replies are read from the error stream; when that stream is null, read()
            // gives an empty string.
            String text = read(ok ? conn.getInputStream() : conn.getErrorStream());
            if (callBack == null) {
                return;
            }
            if (ok) {
                callBack.onSuccess(text);
            } else {
                callBack.onFailed(code, text);
            }
        } catch (MalformedURLException e) {
            fail(HttpCallBack.ERROR_MALFORMEDURLEXCEPTION, e);
        } catch (ProtocolException e) {
            fail(HttpCallBack.ERROR_PROTOCOLEXCEPTION, e);
        } catch (java.io.IOException e) {
            fail(HttpCallBack.ERROR_IOEXCEPTION, e);
        } catch (Exception e) {
            fail(HttpCallBack.ERROR_EXCEPTION, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(int code, Exception e) {
        if (callBack != null) {
            callBack.onFailed(code, String.valueOf(e.getMessage()));
        }
    }

    private String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
            if (callBack != null) {
                callBack.onProgressAdd(n);
            }
        }
        in.close();
        // The bytes are decoded only after all of them are collected, so a UTF-8 character split
        // across two 4096-byte chunks still decodes whole.
        return bos.toString("UTF-8");
    }

    private static String encodeForm(Map<String, String> form) throws java.io.UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
