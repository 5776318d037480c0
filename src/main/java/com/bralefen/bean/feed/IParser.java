/*
 * Turns one JSON object into a T, possibly throwing JSONException.
 */
package com.bralefen.bean.feed;

import org.json.JSONException;
import org.json.JSONObject;

public interface IParser<T> {
	T parse(JSONObject json) throws JSONException;
}
