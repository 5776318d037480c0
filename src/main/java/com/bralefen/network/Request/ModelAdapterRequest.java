/*
 * Maps a JSON response onto a typed model. onResponse checks the HTTP status, reads the body,
 * builds ServerData from the top-level object and its "data" child, and on errno 0 runs the parser
 * over that child. The parser is the one supplied, or else the one the static parserMap holds for
 * responseClass. The target class is responseClass or the listener's generic type, and without
 * either the request fails. handleFailure reports errno 1 for a non-2xx status, 2 for a missing
 * type, an empty body or a parse error, and otherwise the server's errno. On success
 * onAsyncResponse runs on the current thread and onResponse on the main thread.
 */
package com.bralefen.network.Request;

import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.IStoreData;
import com.bralefen.bean.feed.ServerData;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.R;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ClassUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.UserStateBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class ModelAdapterRequest<T> extends HttpRequest {
	private static final String TAG = ModelAdapterRequest.class.getSimpleName();
	/**
	 * Set through setResponseClass; it is both the parserMap key and the preferred target class.
	 */
	private Class responseClass;
	protected ModelRequestListener listener;
	private IParser<T> parser;
	/**
	 * Set by readBody when reading fails and cleared before each read, so onResponse can skip
	 * reporting an error that readBody already delivered.
	 */
	protected boolean bodyReadFailed;

	/**
	 * Shared by all instances; each constructor puts a FocusDataParser under FocusData.class,
	 * replacing the previous entry for that key.
	 */
	static Map<Class, IParser> parserMap = new HashMap<>();

	public ModelAdapterRequest(String url) {
		// Defaults to method code 0 with no listener or parser.
		this(url, null,null);
	}

	public ModelAdapterRequest(String url, ModelRequestListener listener) {
		this(0, url, listener,null);
	}


	public ModelAdapterRequest(int method, String url) {
		this(method, url, null,null);
	}

	public ModelAdapterRequest(int method, String url,ModelRequestListener listener) {
		this(method, url, listener,null);
	}

	public ModelAdapterRequest(String url, ModelRequestListener listener, IParser parser) {
		this(0, url, listener,parser);
	}

	public ModelAdapterRequest(int method, String url,ModelRequestListener listener, IParser parser) {
		super(method, url, null);
		parserMap.put(FocusData.class, new FocusData.FocusDataParser());
		this.listener = listener;
		this.parser = parser;
	}

	/**
	 * On a read error the listener gets errno 2 on the main thread and an empty string is
	 * returned; onResponse does not report that error a second time.
	 */
	protected String readBody(Response response){
		String body = null;
		try {
			body = response.body().string();
		} catch (final IOException e) {
			e.printStackTrace();
			bodyReadFailed = true;
			this.postOnMain(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onFailure(new HttpError(e), 2,
								StringUtilsLite.getString(R.string.network_error), null);
					}
				}
			});
			body = "";
		}
		LivingLog.i("tester-url_request", "url-request:--->" + body);
		return body;
	}

	/**
	 * Posts the same 1105 and 1104 user-state events as JsonRequest, but hands the data string to
	 * the 1105 event directly; result goes to the listener as given.
	 */
	protected void handleFailure(final HttpError error, final int errno,
			final String errmsg, final String data,final T result) {
		LivingLog.i("http", "Failure = "
						+ (error == null ? "null" : error.toString()) + " errno = "
						+ errno + " msg = " + errmsg);
		if (errno == 1105) {
			UserStateBean userState = new UserStateBean(34);
			userState.errno = errno;
			userState.errmsg = errmsg;
			userState.data = data;
			EventBusManager.getInstance().getBus().post(userState);
		}else if (errno == 1104 && UserUtilsLite.hasToken()){
			UserStateBean userState = new UserStateBean(39);
			userState.errno = errno;
			EventBusManager.getInstance().getBus().post(userState);
		}
		LogManagerLite.getInstance().appendLog(LogManagerLite.getInstance().buildRequestLog(getRequestData(),null,errno,errmsg));
		if (listener == null) {
			return;
		}
		this.postOnMain(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onFailure(error, errno, errmsg, result);
				}
			}
		});
	}

	/**
	 * A success log entry is written only for URLs containing "/privacy/check"; onAsyncResponse
	 * runs synchronously before the main-thread onResponse.
	 */
	protected void handleSuccess(final T result,String data) {
		if (listener == null) {
			return;
		}
		if (!TextUtils.isEmpty(getUrl()) && getUrl().contains("/privacy/check")) {
			LogManagerLite.getInstance().appendLog(LogManagerLite.getInstance().buildRequestLog(getRequestData(), data, 0, null));
		}
		listener.onAsyncResponse(result);
		this.postOnMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onResponse(result);
				}
			}
		});
	}

	public void setResponseClass(Class clazz) {
		responseClass = clazz;
	}

	public void setListener(ModelRequestListener listener) {
		this.listener = listener;
	}

	public void setParser(IParser parser) {
		this.parser = parser;
	}

	/**
	 * Only true adds refresh=1; false leaves any existing parameter in place.
	 */
	public void setRefresh(boolean isRefresh) {
		if (isRefresh) {
			this.addGetParameter("refresh", "1");
		}
	}

	@Override
	public void onFailure(final HttpError error) {
		super.onFailure(error);

		// A failure the base class marks as recovered by retry is ignored.
		if (retrysuccess){
			return;
		}

		LivingLog.i("http", "Failure = "
						+ (error == null ? "null" : error.toString()) + " errno = "
						+ -1 + " msg = ");
		// The failure log records the error's toString, or "null" when there is no error.
		LogManagerLite.getInstance().appendLog(LogManagerLite.getInstance().buildRequestLog(getRequestData(),null,-1,error!=null?error.toString():"null"));
		if (listener == null) {
			return;
		}
		this.postOnMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// Transport failures reach the listener with errno -1, an empty message and a
					// null result.
					listener.onFailure(error, -1, "", null);
				}
			}
		});

	}

	@Override
	public void onResponse(Response response) {
		// A null response returns silently, without calling the listener.
		if (response==null){
			return;
		}
		// The lookup happens only while parser is null, so a responseClass set after the first
		// response doesn't replace the parser already chosen.
		if (parser == null) {
			parser = parserMap.get(responseClass);
		}

		// Without a listener the response is closed unread.
		if (listener == null) {
			response.close();
			return;
		}
		// For example, status 404 yields errno 1 and the message "http server error:404" for both
		// the HttpError and the listener.
		if (!response.isSuccessful()) {
			response.close();
			handleFailure(
					new HttpError("http server error:" + response.code(), 1), 1,
					"http server error:" + response.code(), "", null);
			return;
		}

		// Fall back to the listener's generic type when no response class was set
		Class tClass = null;
		if (responseClass != null) {
			tClass = responseClass;
		} else if (listener != null) {
			tClass = ClassUtils.getGenericClass(listener.getClass(),
					ModelRequestListener.class);
		}
		LivingLog.i(TAG, "onResponse:tClass:"+tClass+"AppConfig.DEBUG:"+false);
		if (tClass == null) {
			response.close();
			int strRid;
			strRid = R.string.network_error;
			handleFailure(new HttpError(StringUtilsLite.getString(strRid), 2),
					2, StringUtilsLite.getString(strRid), "",null);
			return;
		}
		// Reset before reading so a flag left over from an earlier call can't suppress this
		// report.
		bodyReadFailed = false;
		String body = readBody(response);

		LivingLog.i("http", "url = " + getUrl());
		LivingLog.i("http", "response = " + body);

		LogUtils.log(TAG,"onResponse:data:"+body);
		// Covers an empty body; the read-error case, where readBody returns "", was already reported.
		if (TextUtils.isEmpty(body)) {
			if (bodyReadFailed) {
				return;
			}
			int strRid;
			strRid = R.string.network_error;
			handleFailure(new HttpError(StringUtilsLite.getString(strRid), 2),
					2, StringUtilsLite.getString(strRid), "",null);
			return;
		}
		try {
			// Trimming keeps surrounding whitespace from breaking JSONObject parsing.
			body = body.trim();
			JSONObject json = new JSONObject(body);
			JSONObject mjson = json.optJSONObject("data");
			// A missing or non-object "data" field gives ServerData a null data string.
			ServerData serverData = ServerData.fromJSON(json, mjson != null ? mjson.toString() : null);
			if (serverData == null){
				int strRid;
				strRid = R.string.network_error;
				handleFailure(new HttpError(StringUtilsLite.getString(strRid), 2),
						2, StringUtilsLite.getString(strRid), "",null);
				return;
			}
			// The server's own errno and message go to the listener, with HttpError code 0 and the
			// server's data string.
			if (serverData.errno != 0) {
				handleFailure(new HttpError(serverData.errmsg, 0), serverData.errno, serverData.errmsg, serverData.data,null);
				return;
			}
			
			T data = parser.parse(mjson);

			// Models that implement IStoreData receive the whole ServerData, not only the parsed
			// "data" object.
			if (data != null && data instanceof IStoreData) {
				((IStoreData) data).storeData(serverData);
			}

			if (data == null || serverData.errno !=0 ) {
				handleFailure(new HttpError(serverData.errmsg, 0), serverData.errno, serverData.errmsg, serverData.data,data);
				return;
			}
			handleSuccess(data,serverData.data);
		} catch (final Exception e) {
			e.printStackTrace();
			int strRid;
			strRid = R.string.network_error;
			handleFailure(new HttpError(StringUtilsLite.getString(strRid), 2),
					2, StringUtilsLite.getString(strRid), "",null);
		}
		
	}




}
