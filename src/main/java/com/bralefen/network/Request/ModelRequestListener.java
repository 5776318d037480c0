/*
 * Callbacks for the outcome of a typed request: a result, a failure with errno and message, and an
 * early result call.
 */
package com.bralefen.network.Request;

import com.bralefen.network.HttpError;

public interface ModelRequestListener<T> {

	public void onResponse(T response);

	public void onFailure(HttpError error, int errno, String msg, T response);

	void onAsyncResponse(T t);
}
