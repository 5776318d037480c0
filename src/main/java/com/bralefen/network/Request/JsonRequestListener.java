/*
 * Callbacks JsonRequest delivers on the main thread, for failures and for successful JSON.
 */
package com.bralefen.network.Request;

import com.bralefen.network.HttpError;

import org.json.JSONObject;

public interface JsonRequestListener {
	public void onFailure(HttpError error, int errno, String errmsg,
			JSONObject data);

	public void onResponse(JSONObject jsonObj);
}
