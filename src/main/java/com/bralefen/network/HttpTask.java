package com.bralefen.network;

/**
 * Handle of a request in flight, returned by HttpClient; cancel() stops it, after which no
 * callback of the request runs.
 */
public class HttpTask {

    private final HttpRequest request;

    HttpTask(HttpRequest request) {
        this.request = request;
    }

    public void cancel() {
        request.cancel();
    }

    public HttpRequest getRequest() {
        return request;
    }
}
