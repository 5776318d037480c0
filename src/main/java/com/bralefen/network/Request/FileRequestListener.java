/*
 * Extends HttpListener with an onAsyncResponse callback for the typed response.
 */
package com.bralefen.network.Request;

import com.bralefen.network.HttpListener;

public interface FileRequestListener<T> extends HttpListener<T>{
	public void onAsyncResponse(T response);
}
