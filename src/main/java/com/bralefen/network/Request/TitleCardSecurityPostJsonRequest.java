/*
 * Serializes parameters to JSON, encrypts them and sends them with content type application/json.
 * The reply is decrypted and parsed into a JSONObject, and each request asks for
 * application/octet-stream through its Accept header.
 */
package com.bralefen.network.Request;

import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.network.utils.HttpEncryptUtils;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class TitleCardSecurityPostJsonRequest  extends JsonRequest{
    public TitleCardSecurityPostJsonRequest(String url, JsonRequestListener listener) {
        super(1, url, listener);
    }
    
    /**
     * Gives null for a null response, an empty body, or any exception from reading, decrypting or
     * JSON parsing. The last two cases write the URL and body to the HTTP log, with the exception
     * text when one was thrown.
     */
    @Override
    protected JSONObject parseResponse(Response response) {
        if (response == null)
            return null;
        JSONObject obj = null;
        String body = "";
        try {
            body = response.body().string();
            if (!TextUtils.isEmpty(body)) {
                String s = HttpEncryptUtils.decrypt(body);
                obj = new JSONObject(s);
            } else {
            	LogManagerLite.getInstance().writeHttpLog(
                        "httprequest:" + getUrl() + "   ---   body:" + body);
            }
        } catch (Exception e) {
        	LogManagerLite.getInstance().writeHttpLog(
                    "httprequest:" + getUrl() + "   ---   body:" + body + "   ---   e:" + e.toString());
        }
        return obj;
    }
    
    @Override
    public RequestBody getRequestBody() {
        String json = "";
        // A null or empty map yields "", which encrypt returns unchanged, so the body is empty.
        if (mSecurityPostParams != null && mSecurityPostParams.size() > 0) {
            json = JSONUtils.toJson(mSecurityPostParams);
        }
        
        String content = HttpEncryptUtils.encrypt(json);
        

        return RequestBody.create(MediaType.parse("application/json"), content);
    }
    
    @Override
    public Headers getRequestHeaders() {
    	// The header is added before the parent builds the Headers object, so it is part of what
    	// is returned.
    	this.addHeader("Accept", "application/octet-stream");
    	return super.getRequestHeaders();
    }
}
