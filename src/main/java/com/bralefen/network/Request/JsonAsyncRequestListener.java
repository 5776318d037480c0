/*
 * JsonRequest calls this with successful JSON before posting onResponse to main.
 */
package com.bralefen.network.Request;

import org.json.JSONObject;

public interface JsonAsyncRequestListener extends JsonRequestListener{
	public void onAsyncJsonResponse(JSONObject jsonObj);
}
