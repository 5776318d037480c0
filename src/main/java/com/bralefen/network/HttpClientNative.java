package com.bralefen.network;

import com.bralefen.utils.ReplaceNetHostUtils;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The OkHttp side of the network layer: one shared OkHttpClient, turning an HttpRequest into an
 * OkHttp request (URL with query, headers, body; the app's hosts moved to the configured server,
 * see HttpConstant.resolve) and running it.
 */
public class HttpClientNative {

    private static final String TAG = "HttpClientNative";
    private static volatile HttpClientNative sInstance;

    private final OkHttpClient client;

    private HttpClientNative() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static HttpClientNative getInstance() {
        if (sInstance == null) {
            synchronized (HttpClientNative.class) {
                if (sInstance == null) {
                    sInstance = new HttpClientNative();
                }
            }
        }
        return sInstance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public static Request buildRequest(HttpRequest request) {
        Request.Builder b = new Request.Builder()
                .url(HttpConstant.resolve(ReplaceNetHostUtils.replaceHost(request.getFullUrl())))
                .headers(request.getRequestHeaders());
        if (request.mHeaders.get("User-Agent") == null) {
            b.header("User-Agent", HttpUtils.getUserAgent());
        }
        RequestBody body = request.getRequestBody();
        if (request.mMethod == 1) {
            b.post(body != null ? body : RequestBody.create(null, new byte[0]));
        } else {
            b.get();
        }
        return b.build();
    }

    public static Request buildOkRequest(HttpRequest request) {
        return buildRequest(request);
    }

    /**
     * Sends the request on OkHttp's threads. Its onResponse gets every answer (whatever the
     * status) and its onFailure every network failure, both on the network thread. A request
     * that cannot even be built (bad URL) fails the same way.
     */
    public static HttpTask send(final HttpRequest request) {
        HttpTask task = new HttpTask(request);
        final Request okRequest;
        try {
            okRequest = buildRequest(request);
        } catch (RuntimeException e) {
            Log.w(TAG, "bad request " + request.getUrl(), e);
            request.onFailure(new HttpError(e));
            return task;
        }
        Call call = getInstance().client.newCall(okRequest);
        request.setCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                Log.w(TAG, "request failed " + okRequest.url() + ": " + e);
                request.onFailure(new HttpError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (call.isCanceled()) {
                    response.close();
                    return;
                }
                request.onResponse(response);
            }
        });
        return task;
    }
}
