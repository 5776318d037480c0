/*
 * Hands the raw okhttp Response to a ModelRequestListener without reading or parsing it.
 * Successful responses go to onAsyncResponse on the delivering thread and then to onResponse on
 * the main thread, which leaves the listener to read and close the body. Responses with a status
 * outside 200 to 299 are closed and reported as errno 1.
 */
package com.bralefen.network.Request;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;

import okhttp3.Response;

public class OriginalRequest extends HttpRequest {

	protected ModelRequestListener<Response> listener;

	public OriginalRequest(String url) {
		this(url, null);
	}

	public OriginalRequest(String url,
						   ModelRequestListener<Response> listener) {
		this(0, url, listener);
	}

	public OriginalRequest(int method, String url,
						   ModelRequestListener<Response> listener) {
		super(method, url, null);
		this.listener = listener;
	}


	/**
	 * Unlike the other failure path here, this calls the listener directly on the current thread
	 * and always passes null data.
	 */
	protected void notifyFailure(final HttpError error, final int errno, final String msg, final Object data) {
		if (listener != null) {
			listener.onFailure(error, errno, msg, null);
		}
	}

	@Override
	public void onFailure(final HttpError error) {
		super.onFailure(error);

		//检查重试
		if (retrysuccess) {
			return;
		}

		if (listener == null) {
			return;
		}
		postOnMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFailure(error, -1, "", null);
				}
			}
		});

	}

	@Override
	public void onResponse(final Response response) {
		if (response == null) {
			return;
		}

		if (listener == null) {
			response.close();
			return;
		}
		if (!response.isSuccessful()) {
			response.close();
			notifyFailure(new HttpError("http server error:" + response.code(), 1), 1, "http server error:" + response.code(), null);
			return;
		}

		listener.onAsyncResponse(response);
		postOnMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onResponse(response);
				}
			}
		});

	}


}
