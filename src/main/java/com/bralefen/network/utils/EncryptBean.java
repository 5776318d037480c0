/*
 * Turns a JSON reply envelope into a BaseBean subclass: the "data" object fills the bean and is
 * also kept as raw text, and the envelope's errno, errmsg, time, consume and md5 are copied onto
 * the bean. parseStringNoDecrypt parses text first and then reuses parseString.
 */
package com.bralefen.network.utils;

import com.engine.utils.JSONUtils;
import com.lidroid.xutils.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptBean<T> {

    /**
     * Returns null when anything throws, including a null obj or a clazz that newInstance cannot
     * build. The method's own T hides the class's type parameter.
     */
    public <T extends BaseBean> T parseString(JSONObject obj, Class<? extends T> clazz) {
        try {
            JSONObject datajson = obj.optJSONObject("data");
            T bean = null;
            if (datajson != null) {
                bean = JSONUtils.fromJson(clazz,
                        datajson.toString());
                if (bean != null) {
                    bean.data = datajson.toString();
                }
            }

            // fall back to an empty instance
            if (bean == null) {
                bean = (T) clazz.newInstance();
            }
            // 解析基类元素
            bean.errno = obj.optInt("errno");
            bean.errmsg = obj.optString("errmsg");
            bean.time = obj.optLong("time");
            bean.consume = obj.optInt("consume");
            bean.md5 = obj.optString("md5");
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** A reply that came as plain text (not encrypted): read like parseString; null if it is not JSON. */
    public <T extends BaseBean> T parseStringNoDecrypt(String response, Class<? extends T> clazz) {
        try {
            // Only the JSON syntax error is caught here; other failures are already turned into
            // null inside parseString.
            return parseString(new JSONObject(response), clazz);
        } catch (JSONException e) {
            return null;
        }
    }
}
