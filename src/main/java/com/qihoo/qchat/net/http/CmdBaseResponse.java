/*
 * Holds the error fields common to every reply; subclasses call parseCommon before reading their
 * own fields.
 */
package com.qihoo.qchat.net.http;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdBaseResponse {
    public int errcode;
    public String errmsg;
    public int retry;

    void parseCommon(JSONObject o) throws JSONException {
        // getInt throws when errorCode is absent, so such a reply fails to parse; the other two
        // default to an empty string and 0.
        errcode = o.getInt("errorCode");
        errmsg = o.optString("errorMsg");
        retry = o.optInt("errorRetry");
    }
}
