package com.dalvalor.network;

import com.bralefen.network.HttpRequest;

/** A request of the short-video tools; its answer goes to a camera listener as text. */
public class ToffeeBaseCameraRequest<T> extends HttpRequest<String> {

    public ToffeeBaseCameraRequest(int method, String url, AbsCameraHttpListener<?> listener) {
        super(method, url, listener);
    }
}
