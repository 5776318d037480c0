/*
 * Sends a given string as the body of a JSON network request; the three-argument constructor
 * passes a fixed method code to the parent and keeps the body that getRequestBody later wraps.
 */
package com.bralefen.virtualimage.request;

import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class VirtualCartBuyPostJsonRequest<T> extends JsonRequest{

    private String body = null;

    public VirtualCartBuyPostJsonRequest(String url, String body, JsonRequestListener listener) {
        this(1, url, listener);
        this.body = body;
    }

    @Override
    public RequestBody getRequestBody() {
        // The stored string is sent as-is, labelled application/json.
        return RequestBody.create(MediaType.parse("application/json"), body);
    }

    public VirtualCartBuyPostJsonRequest(int httpMethod, String url, JsonRequestListener listener) {
        super(httpMethod, url, listener);
    }

}
