/*
 * Turns an HTTP response into a JSONObject, stores a positive "time" field as server time, and
 * routes the object by its errno field, or "code" if errno is absent. Errno 0 goes to
 * handleResponse, and any other errno goes to handleFailure with the parsed message, as do a null
 * response and an unparseable body. handleFailure posts user-state events for errnos 1105 and
 * 1104, the latter only when a token exists, appends a request log, then delivers to the listener
 * on the main thread. The listener field is public and mutable, and each posted runnable checks it
 * again, so clearing it before the runnable runs suppresses delivery.
 */
package com.bralefen.network.Request;

import com.engine.logfile.LogManagerLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.UserStateBean;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest extends HttpRequest<JSONObject> {

	private static final String TAG = JsonRequest.class.getSimpleName();
	/**
	 * Held here rather than in the base request, which receives a null listener from the
	 * constructor.
	 */
	public JsonRequestListener listener;

	public JsonRequest(String url, JsonRequestListener listener) {
		// Method code 0 is the default when no method is given.
		this(0, url, listener);
	}


	public JsonRequest(int method, String url, JsonRequestListener listener) {
		super(method, url, null);
		this.listener = listener;
	}

	/**
	 * Returns null when the body can't be read or isn't a JSON object, which onResponse reports as
	 * HttpError code 2 with errno -1.
	 */
	protected JSONObject parseResponse(Response response) {
		String body = null;
		JSONObject jobj = null;
		try {
			body = response.body().string();
			jobj = new JSONObject(body);
		} catch (JSONException | IOException e) {

		}
		return jobj;
	}

	public void setListener(JsonRequestListener listener) {
		this.listener = listener;
	}

	@Override
	public void onFailure(final HttpError error) {
		super.onFailure(error);

		// When the base class has set retrysuccess, this failure is dropped without logging or
		// notifying the listener.
		if (retrysuccess){
			return;
		}

		final int errno = -1;
		LivingLog.i("http", "Failure = "
						+ (error == null ? "null" : error.toString()) + " errno = "
						+ errno + " msg = ");
		if (listener == null) {
			return;
		}
		final int errno2 = -1;
		final String errmsg = error == null || error.getMessage() == null ? "" : error.getMessage();
		LogUtils.log(TAG,"onFailure:e:"+error);
		// Transport failures always reach the listener with errno -1, the error's text (never
		// null) and null data.
		handleFailure(error, errno2, errmsg, null);
	}

	protected void handleFailure(final HttpError error, final int errno,
								 final String errmsg, final JSONObject data) {
		LivingLog.i("http", "Failure = " + (error == null ? "null" : error.toString())
				+ " errno = " + errno + " msg = " + errmsg);
		// For 1105 the event carries the errno, the message and the response's "data" object
		// serialized as a string.
		if (errno == 1105) {
			UserStateBean result = new UserStateBean(34);
			result.errno = errno;
			result.errmsg = errmsg;
			JSONObject json = data.optJSONObject("data");
			if (json != null){
				result.data = json.toString();
			}
			EventBusManager.getInstance().getBus().post(result);
		}else if (errno == 1104 && UserUtilsLite.hasToken()){
			UserStateBean result = new UserStateBean(39);
			result.errno = errno;
			EventBusManager.getInstance().getBus().post(result);
		}
		LogManagerLite.getInstance().appendLog(LogManagerLite.getInstance().buildRequestLog(getRequestData(),null,errno,errmsg));
		this.postOnMain(new Runnable() {

			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				listener.onFailure(error, errno, errmsg, data);
			}
		});
	}

	@Override
	public void onResponse(Response response) {
		// With no listener the response is not read at all, so no server time is recorded and no
		// events are posted.
		if (this.listener== null) {
			return;
		}
		if (response==null){
			// A null response is reported as HttpError code 1, errno -1 and an empty message.
			handleFailure(new HttpError("", 1), -1, "", null);
			return;
		}
		final JSONObject jsonObj = parseResponse(response);
		LogUtils.log(TAG,"onResponse:jsonObj:"+jsonObj);
		LivingLog.i("http", "url = " + getUrl());
		if (jsonObj == null) {
			handleFailure(new HttpError("", 2), -1, "", null);
		} else {
			// optLong yields 0 for a missing or non-numeric field, so server time changes only
			// when the field is positive.
			long time = jsonObj.optLong("time");
			if (time > 0) {
				HttpUtilsLite.setServerTime(time);
			}
			LivingLog.i("http", "response = " + jsonObj.toString());
			// For example, {"code":0} counts as success, while a body with neither field gets
			// errno -1 and goes to handleFailure.
			final int errno = parseErrno(jsonObj);
			if (errno != 0) {
				final String errmsg = parseErrmsg(jsonObj);
				handleFailure(null, errno, errmsg, jsonObj);
			} else {
				handleResponse(jsonObj);
			}
		}
	}

	/**
	 * Tries "errno" first, then "code", and falls back to -1 when neither can be read as an int.
	 */
	private int parseErrno(JSONObject jsonObj) {
		int errno = -1;
		try {
			errno = jsonObj.getInt("errno");
		} catch (JSONException e) {
			try {
				errno = jsonObj.getInt("code");
			} catch (JSONException e1) {
				e1.printStackTrace();
				errno = -1;
			}
		}
		return errno;
	}

	/**
	 * Returns null when "errmsg" is missing, and that null is passed on to the listener unchanged.
	 */
	private String parseErrmsg(JSONObject jsonObj) {
		String errmsg = null;
		try {
			errmsg = jsonObj.getString("errmsg");
		} catch (JSONException e) {
			e.printStackTrace();
			errmsg = null;
		}
		return errmsg;
	}

	protected void handleResponse(final JSONObject jsonObj) {
		// The async callback runs on the current thread before the main-thread post, so such a
		// listener receives the same object twice.
		if (listener != null && listener instanceof JsonAsyncRequestListener) {
			((JsonAsyncRequestListener) listener).onAsyncJsonResponse(jsonObj);
		}
		if (listener == null) {
			return;
		}
		this.postOnMain(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				listener.onResponse(jsonObj);
			}
		});

	}

}
