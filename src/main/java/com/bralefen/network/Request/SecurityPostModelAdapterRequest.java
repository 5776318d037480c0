/*
 * Sends the request's parameters as encrypted JSON in a plain-text body and decrypts the reply
 * text before returning it to the parent ModelAdapterRequest. Both directions go through
 * HttpEncryptUtils, so the same key serves request and reply.
 */
package com.bralefen.network.Request;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.feed.IParser;
import com.bralefen.network.HttpError;
import com.bralefen.network.utils.HttpEncryptUtils;
import com.bralefen.utils.LogUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SecurityPostModelAdapterRequest<T> extends ModelAdapterRequest<T> {
	public SecurityPostModelAdapterRequest(String url) {
		// Passes method code 1 to the parent; the other constructor takes the code from the
		// caller.
		super(1, url);
	}

	/**
	 * Returns the decrypted reply text, or "" when the body is empty or when reading or decrypting
	 * throws. Only the throwing case sets bodyReadFailed and reports a failure with code 2 and the
	 * raw body. An empty body alone is just logged.
	 */
	@Override
	protected String readBody(Response response) {
		String mRequestBody = "";
		try {
			// An OkHttp body can be read only once, so the raw text is kept in mRequestBody for
			// the logs below.
			mRequestBody = response.body().string();

			LogUtils.log("SecurityPostModelAdapte", "getData:bodyStr:"+mRequestBody);
			if (!TextUtils.isEmpty(mRequestBody)) {
				String s = HttpEncryptUtils.decrypt(mRequestBody);
				LogUtils.log("SecurityPostModelAdapte", "getData:data:"+s);
				return s;
			} else {
				LogManager.getInstance().writeLog(
						"httprequest:" + getUrl() + "   ---   body:"
								+ mRequestBody);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogManager.getInstance().writeLog(
					"httprequest:" + getUrl() + "   ---   body:" + mRequestBody);
			bodyReadFailed = true;
			handleFailure(new HttpError(e), 2, "解析失败", mRequestBody, null);
		}
		return "";
	}

	/**
	 * Params are serialized only when the map has entries. A null or empty map gives "", which
	 * encrypt passes back as "", so the request goes out with an empty body.
	 */
	@Override
	public RequestBody getRequestBody() {
		String json = "";
		if (mSecurityPostParams != null && mSecurityPostParams.size() > 0) {
			json = JSONUtils.toJson(mSecurityPostParams);
		}
		LogUtils.log("SecurityPostModelAdapte", "getRequestBody:json:"+json);
		String content = HttpEncryptUtils.encrypt(json);
		LogUtils.log(
				"SecurityPostModelAdapte", "getRequestBody:content:"+content);
		
		return RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content);
	}

	public SecurityPostModelAdapterRequest(int method, String url, ModelRequestListener listener, IParser iParser) {
		super(method, url, listener, iParser);
	}

}
