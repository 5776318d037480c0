package com.bralefen.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.engine.http.UploadStreamDescriber;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import org.json.JSONObject;

/**
 * One request to the server: method (0 GET, 1 POST), URL, query, form and encrypted ("security")
 * parameters, files, headers. HttpClient sends it through OkHttp and calls onResponse with the raw
 * answer or onFailure with the network error, both on the network thread; subclasses parse the
 * answer and post the listener callbacks to the main thread with postOnMain.
 */
public class HttpRequest<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    protected int mMethod;
    protected String mUrl;
    protected HttpListener<T> mListener;
    protected Map<String, String> mGetParams = new LinkedHashMap<>();
    protected Map<String, String> mPostParams = new LinkedHashMap<>();
    protected Map<String, Object> mSecurityPostParams = new LinkedHashMap<>();
    protected Map<String, String> mFiles = new LinkedHashMap<>();
    protected Map<String, UploadStreamDescriber> mStreams = new LinkedHashMap<>();
    protected Map<String, String> mHeaders = new LinkedHashMap<>();

    private boolean mRetry = true;
    private boolean mRetried;
    /** Set when the one retry after a network failure got an answer, which it has delivered. */
    protected boolean retrysuccess;
    private boolean mNoCache;
    private volatile Call mCall;

    public HttpRequest(int method, String url, HttpListener<T> listener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void addGetParameter(String key, String value) {
        mGetParams.put(key, value == null ? "" : value);
    }

    public void addGetParameter(String key, Object value) {
        addGetParameter(key, value == null ? null : String.valueOf(value));
    }

    public void setGetParameter(Map<String, String> params) {
        mGetParams = params == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(params);
    }

    public void addPostParameter(String key, String value) {
        mPostParams.put(key, value == null ? "" : value);
    }

    public void addPostParameter(String key, Object value) {
        addPostParameter(key, value == null ? null : String.valueOf(value));
    }

    public void setPostParameters(Map<String, String> params) {
        mPostParams = params == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(params);
    }

    /** Parameters sent encrypted by the security-post requests. */
    public void addSecurityPostParameter(String key, Object value) {
        mSecurityPostParams.put(key, value);
    }

    public Map<String, Object> getSecurityPostParams() {
        return mSecurityPostParams;
    }

    /** Adds a file to upload; the first is sent as "file", later ones as "file1", "file2"... */
    public void addFiles(String path) {
        int n = mFiles.size();
        mFiles.put(n == 0 ? "file" : "file" + n, path);
    }

    /** Files to upload, form field name to file path. */
    public void setFiles(Map<String, String> files) {
        mFiles = files == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(files);
    }

    /** Streams to upload, form field name to stream; each is read once, when the body is sent. */
    public void setStreams(Map<String, UploadStreamDescriber> streams) {
        mStreams = streams == null ? new LinkedHashMap<String, UploadStreamDescriber>() : new LinkedHashMap<>(streams);
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public Headers getRequestHeaders() {
        Headers.Builder b = new Headers.Builder();
        for (Map.Entry<String, String> e : mHeaders.entrySet()) {
            b.set(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        if (mNoCache) {
            b.set("Cache-Control", "no-cache");
        }
        return b.build();
    }

    /** Whether a network failure may be retried once; turned off for requests that spend money. */
    public void setRetry(boolean retry) {
        mRetry = retry;
    }

    public void setNoCache(boolean noCache) {
        mNoCache = noCache;
    }

    /** The URL with the query parameters added. */
    String getFullUrl() {
        if (mGetParams.isEmpty() || TextUtils.isEmpty(mUrl)) {
            return mUrl;
        }
        HttpUrl parsed = HttpUrl.parse(mUrl);
        if (parsed == null) {
            return mUrl;
        }
        HttpUrl.Builder b = parsed.newBuilder();
        for (Map.Entry<String, String> e : mGetParams.entrySet()) {
            b.addQueryParameter(e.getKey(), e.getValue());
        }
        return b.build().toString();
    }

    /**
     * The body of a POST: multipart when there are files or streams, otherwise a form of the post
     * parameters (the security parameters join them as plain fields; the security-post subclasses
     * encrypt them instead). GET requests have no body.
     */
    public RequestBody getRequestBody() {
        if (mMethod != 1) {
            return null;
        }
        if (!mFiles.isEmpty() || !mStreams.isEmpty()) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : mPostParams.entrySet()) {
                mb.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, Object> e : mSecurityPostParams.entrySet()) {
                mb.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            }
            for (Map.Entry<String, String> e : mFiles.entrySet()) {
                File f = new File(e.getValue());
                mb.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(FILE_TYPE, f));
            }
            for (Map.Entry<String, UploadStreamDescriber> e : mStreams.entrySet()) {
                mb.addFormDataPart(e.getKey(), e.getKey(), streamBody(e.getValue()));
            }
            return mb.build();
        }
        FormBody.Builder fb = new FormBody.Builder();
        for (Map.Entry<String, String> e : mPostParams.entrySet()) {
            fb.add(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, Object> e : mSecurityPostParams.entrySet()) {
            fb.add(e.getKey(), String.valueOf(e.getValue()));
        }
        return fb.build();
    }

    private static RequestBody streamBody(final UploadStreamDescriber d) {
        final MediaType type = d.contentType == null ? FILE_TYPE : MediaType.parse(d.contentType);
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                return d.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.writeAll(Okio.source(d.stream));
            }
        };
    }

    /** What the request log records: method, URL and parameters. */
    public String getRequestData() {
        JSONObject o = new JSONObject();
        try {
            o.put("method", mMethod == 1 ? "POST" : "GET");
            o.put("url", getFullUrl());
            if (!mPostParams.isEmpty()) {
                o.put("post", new JSONObject(mPostParams));
            }
            if (!mSecurityPostParams.isEmpty()) {
                o.put("security", new JSONObject(mSecurityPostParams));
            }
        } catch (Exception ignored) {
        }
        return o.toString();
    }

    protected void postOnMain(Runnable r) {
        MAIN.post(r);
    }

    void setCall(Call call) {
        mCall = call;
    }

    void cancel() {
        Call c = mCall;
        if (c != null) {
            c.cancel();
        }
    }

    boolean isCanceled() {
        Call c = mCall;
        return c != null && c.isCanceled();
    }

    /** The server answered (any status); the body is still open. */
    public void onResponse(Response response) {
        if (response == null) {
            return;
        }
        if (mListener == null) {
            response.close();
            return;
        }
        final HttpListener<T> listener = mListener;
        if (!response.isSuccessful()) {
            final HttpError error = new HttpError("http server error:" + response.code(), 1, response.code());
            response.close();
            postOnMain(() -> listener.onFailure(error));
            return;
        }
        try {
            @SuppressWarnings("unchecked") final T body = (T) response.body().string();
            postOnMain(() -> listener.onResponse(body));
        } catch (IOException | ClassCastException e) {
            final HttpError error = new HttpError(e);
            postOnMain(() -> listener.onFailure(error));
        }
    }

    /**
     * The request did not reach the server or got no answer. Unless retries are off or it uploads
     * streams, it is sent once more at once; if that one is answered, the answer goes to onResponse and retrysuccess
     * is set, so subclasses report no failure. Otherwise the base listener hears of the failure.
     */
    public void onFailure(HttpError error) {
        if (mRetry && !mRetried && !isCanceled() && mStreams.isEmpty()) {
            mRetried = true;
            try {
                Response r = HttpClientNative.getInstance().getClient()
                        .newCall(HttpClientNative.buildRequest(this)).execute();
                retrysuccess = true;
                onResponse(r);
                return;
            } catch (IOException | RuntimeException ignored) {
            }
        }
        if (retrysuccess) {
            return;
        }
        if (mListener != null) {
            final HttpListener<T> listener = mListener;
            postOnMain(() -> listener.onFailure(error));
        }
    }
}
