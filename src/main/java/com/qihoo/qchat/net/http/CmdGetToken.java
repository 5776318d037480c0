/*
 * Builds the getToken request and parses its reply. buildRequest takes the app, user and device
 * ids from the AppConf that CmdManager passes in, serializes them into a JSON body, and targets
 * the getToken action URL. parseResponse turns the returned text into a RespInfo carrying the
 * common error fields plus the token.
 */
package com.qihoo.qchat.net.http;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdGetToken implements CmdBaseInterface
{
    public class ReqInfo {
        public String reserved;
    }

    public CmdGetToken()  {
        req = new ReqInfo();
    }

    public ReqInfo req;



    @Override
    public CmdBaseRequest buildRequest(CmdManager.AppConf cfg) {
        CmdBaseRequest r = new CmdBaseRequest();
        r.url = cfg.getServerUrl("getToken");

        try {
            JSONObject o = new JSONObject();
            // A null config field drops out of the body, because put with a null value removes the
            // key.
            o.put("app_id", cfg.app_id);
            o.put("user_id", cfg.user_id);
            o.put("dev_id", cfg.dev_id);

            r.body = o.toString();
            return r;
        } catch(JSONException ex) {
            // A JSONException yields null in place of a request.
            return null;
        }
    }


    public class RespInfo extends CmdBaseResponse {
        public String token;
    }

    /**
     * Throws if the text is not JSON or lacks errorCode; token is left null when the reply has none.
     */
    public RespInfo parseResponse(String text) throws JSONException {
        RespInfo resp = new RespInfo();

        JSONObject o = new JSONObject(text);
        resp.parseCommon(o);

        resp.token = o.optString("token", null);
        return resp;
    }
}
