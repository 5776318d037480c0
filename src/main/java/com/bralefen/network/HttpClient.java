package com.bralefen.network;

import java.util.Map;

/**
 * Entry point the app sends its requests through. Every request goes out asynchronously; its
 * answer reaches the request's own onResponse/onFailure, which deliver to the caller's listener.
 */
public class HttpClient {

    /** Adds the common client parameters (platform, version, channel...) and returns the request. */
    public static HttpRequest prepareRequest(HttpRequest request) {
        for (Map.Entry<String, String> e : HttpUtils.getBaseParams().entrySet()) {
            if (!request.mGetParams.containsKey(e.getKey())) {
                request.mGetParams.put(e.getKey(), e.getValue());
            }
        }
        return request;
    }

    public static HttpRequest createRequest(HttpRequest request) {
        return prepareRequest(request);
    }

    public static HttpRequest toNativeRequest(HttpRequest request) {
        return prepareRequest(request);
    }

    public static HttpTask addRequest(HttpRequest request) {
        return HttpClientNative.send(prepareRequest(request));
    }

    /** Sends a request; withCommonParams adds the client parameters to its URL. */
    public static HttpTask addRequest(HttpRequest request, boolean withCommonParams) {
        return HttpClientNative.send(withCommonParams ? prepareRequest(request) : request);
    }

    public static HttpTask send(HttpRequest request) {
        return addRequest(request);
    }

    public static HttpTask execute(HttpRequest request) {
        return addRequest(request);
    }

    public static HttpTask sendRequest(HttpRequest request) {
        return addRequest(request);
    }

    public static HttpTask enqueue(HttpRequest request) {
        return addRequest(request);
    }

    /** Fetches a plain text resource; withCommonParams adds the client parameters to its URL. */
    public static HttpTask sendStringRequest(HttpRequest<String> request, boolean withCommonParams) {
        return HttpClientNative.send(withCommonParams ? prepareRequest(request) : request);
    }

    /** Downloads a file; withCommonParams adds the client parameters to its URL. */
    public static HttpTask addDownload(HttpRequest request, boolean withCommonParams) {
        return HttpClientNative.send(withCommonParams ? prepareRequest(request) : request);
    }
}
