package com.unicom.xiaowo.account.shield.util;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Iterator;

/** A JSON object's fields as a query, "name=value" joined by the separator, each value URL-encoded. */
public class UrlParams {

    public static String toQueryString(String json, String separator) throws Exception {
        if (json == null || json.length() == 0) {
            return "";
        }
        JSONObject object = new JSONObject(json);
        StringBuilder query = new StringBuilder();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (query.length() > 0) {
                query.append(separator);
            }
            query.append(key).append('=').append(URLEncoder.encode(object.optString(key), "utf-8"));
        }
        return query.toString();
    }
}
