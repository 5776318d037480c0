/*
 * Wraps OkHttp to post form or JSON bodies asynchronously and report the outcome through
 * HttpCallback. The client is derived from the one HttpClientNative supplies, with basic request
 * logging added. Both post methods build a RequestBody and funnel into postInternal, which builds
 * the request, enqueues it, and maps network failures and non-2xx statuses to onHttpError and 2xx
 * bodies to onHttpResponse.
 */
package com.qihoo.qchat.net.http;

import com.bralefen.network.HttpClientNative;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpAdapter {
    private OkHttpClient client;

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");

    public HttpAdapter() {
        HttpLoggingInterceptor log = new HttpLoggingInterceptor();
        log.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // newBuilder keeps the source client's connection pool and dispatcher while adding the
        // logging interceptor only to this copy.
        OkHttpClient.Builder cb = HttpClientNative.getInstance().getClient().newBuilder();
        cb.addInterceptor(log);
        client = cb.build();
    }

    private void postInternal(String url, RequestBody req, final HttpCallback callback) {
        final Request r;
        // Request.Builder throws on a malformed or null URL; that error reaches the callback
        // synchronously on the caller's thread, not from the network thread.
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(req);
            r = builder.build();
        } catch (Exception ex) {
            callback.onHttpError(ex);
            return;
        }

        // Both callbacks below run on OkHttp's background threads, not on the thread that called
        // post.
        client.newCall(r).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (e != null) {
                    callback.onHttpError(e);
                } else {
                    callback.onHttpError(new IOException("no-exception"));
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    final String errmsg = "HTTP " + response.code();
                    // The body is closed before reporting so the connection is released; only the
                    // status becomes the message, e.g. "HTTP 404".
                    response.close();
                    callback.onHttpError(new IOException(errmsg));
                } else {
                    // string() reads the whole body and closes it; an IOException while reading is
                    // thrown out of onResponse, so onHttpError is not called for it.
                    final String resp = response.body().string();
                    callback.onHttpResponse(resp);
                }
            }
        });
    }

    public void postForm(String url, Map<String, String> params, HttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        // Null or empty params still send an empty form.
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
        }

        postInternal(url, form.build(), callback);
    }

    public void postString(String url, String body, HttpCallback callback) {
        // The charset in MEDIA_TYPE_JSON makes the string encode as UTF-8.
        RequestBody req = RequestBody.create(MEDIA_TYPE_JSON, body);
        postInternal(url, req, callback);
    }
}
