package com.bralefen.h5plugin.utils;

import com.bralefen.bean.AuchorBean;
import com.engine.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the answer handed to an H5 page's JS callback: {"errno": code, "errmsg": message,
 * "data": data}. errno 0 means success.
 */
public class JSBridgeUtil {

    public static JSONObject buildResult(int errno, String errmsg, Object data) {
        JSONObject result = new JSONObject();
        try {
            result.put("errno", errno);
            result.put("errmsg", errmsg == null ? "" : errmsg);
            result.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** The same answer, for callers that speak of a response rather than a result. */
    public static JSONObject buildResponse(int errno, String errmsg, Object data) {
        return buildResult(errno, errmsg, data);
    }

    /**
     * A user as the page reads it: the bean's fields under their JSON names; null for no user, so
     * that the key is left out.
     */
    public static JSONObject toJson(AuchorBean user) throws JSONException {
        if (user == null) {
            return null;
        }
        String json = JSONUtils.toJson(user);
        return json == null ? null : new JSONObject(json);
    }
}
