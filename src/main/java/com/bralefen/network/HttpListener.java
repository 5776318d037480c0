package com.bralefen.network;

/**
 * Callback of a plain request: the parsed result on success, or the transport/HTTP/parse error.
 */
public interface HttpListener<T> {
    void onResponse(T response);

    void onFailure(HttpError error);
}
