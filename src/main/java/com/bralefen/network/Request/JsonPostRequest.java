/*
 * Sends a JSON string as a UTF-8 body with method code 1, reusing JsonRequest's parsing, errno
 * routing and listener delivery.
 */
package com.bralefen.network.Request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JsonPostRequest extends JsonRequest {

	private String body = "";

	public JsonPostRequest(String url, JsonRequestListener listener,String body) {
		super(1, url, listener);
		this.body = body;
	}

	@Override
	public RequestBody getRequestBody() {
		return RequestBody.create(MediaType.parse("application/json;charset=utf-8"),body);
	}
}
