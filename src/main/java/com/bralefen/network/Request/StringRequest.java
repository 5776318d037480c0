/*
 * Hands a successful reply body as a String to the listener on the main thread, and logs each
 * failure and reports it to the listener, also on the main thread. onResponse picks the outcome;
 * readBody and deliverResponse are the steps it calls.
 */
package com.bralefen.network.Request;

import com.engine.logfile.LogManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;

import java.io.IOException;

import okhttp3.Response;

public class StringRequest extends HttpRequest<String> {
	public StringRequest(String url, HttpListener listener) {
		// Method code 0 is used when none is given.
		this(0, url, listener);
	}

	protected void deliverResponse(final String body) {
		postOnMain(new Runnable() {
			@Override
			public void run() {
				mListener.onResponse(body);
			}
		});
	}

	/**
	 * Returns null for a null response or when reading throws IOException; onResponse turns that
	 * null into error code 2.
	 */
	protected String readBody(Response response) {
		if (response == null)
			return null;
		try {
			return response.body().string();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onFailure(final HttpError error) {
		try {
			LogManagerLite.getInstance().writeHttpLog(LogManagerLite.getInstance().formatHttpLog(getRequestData(), null, 0, error.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The failure is logged before this check, so it is recorded even when no listener will
		// hear of it.
		if(mListener==null){
			return;
		}
		postOnMain(new Runnable() {
			@Override
			public void run() {
				mListener.onFailure(error);
			}
		});
	}

	@Override
	public void onResponse(Response response) {
		// Without a listener the response is dropped at once, with nothing logged.
		if(mListener==null){
			return;
		}
		// Code 1 covers a missing response and a non-success status; code 2 covers an unreadable
		// body. An empty body is not null and is delivered as a normal result.
		if (response == null) {
			onFailure(new HttpError("", 1));
			return;
		}
		if (response.isSuccessful()) {
			String body = readBody(response);
			if (body == null)
				onFailure(new HttpError("", 2));
			else {
				deliverResponse(body);
			}
		} else {
			onFailure(new HttpError("", 1));
		}
	}

	public StringRequest(int method, String url, HttpListener listener) {
		super(method, url, listener);
	}
}
