/*
 * A POST JsonRequest whose body and answer are both encrypted. getRequestBody serializes the
 * inherited security parameters to JSON, encrypts the text and sends it with the chosen media
 * type, while parseResponse decrypts the answer before parsing it as JSON. The media type is plain
 * UTF-8 text unless the constructor receives another.
 */
package com.bralefen.network.Request;

import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.network.utils.HttpEncryptUtils;
import com.bralefen.utils.LogUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SecurityPostJsonRequest extends JsonRequest {

    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");


    public SecurityPostJsonRequest(String url) {
        this(url, null);
    }

    public SecurityPostJsonRequest(String url, JsonRequestListener listener) {
        this(url, listener, null);
    }

    public SecurityPostJsonRequest(String url, JsonRequestListener listener, MediaType type) {
        // Every constructor passes method 1, and the listener and media type may be null.
        super(1, url, listener);
        if (null != type) {
            mediaType = type;
        }
    }

    @Override
    protected JSONObject parseResponse(Response r) {
        if (r == null) {
            return null;
        }
        JSONObject jo = null;
        String body = "";
        try {
            body = r.body().string();
            // An empty body returns null and is logged with the URL; any exception while reading,
            // decrypting or parsing also returns null, logged with the URL, the raw body and the
            // exception.
            if (!TextUtils.isEmpty(body)) {
                String decrypted = HttpEncryptUtils.decrypt(body);
                jo = new JSONObject(decrypted);
            }else{
                LogManagerLite.getInstance().write("httprequest:"+getUrl() + "   ---   body:" + body);
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().write("httprequest:"+getUrl() + "   ---   body:" + body+"   ---   e:"+e.toString());
        }
        return jo;
    }

    @Override
    public RequestBody getRequestBody() {
        //防窃听的请求
        String json = "";
        if (null != mSecurityPostParams && mSecurityPostParams.size() > 0) {
            // Unlike SecurityPostJsonContentTypeModelRequest, this adds no platform parameter.
            json = JSONUtils.toJson(mSecurityPostParams);
        }
        LogUtils.log("SecurityPostJsonRequest", "getRequestBody:onFailure:json:"+json);
        String jcontent = HttpEncryptUtils.encrypt(json);
        LogUtils.log("SecurityPostJsonRequest", "getRequestBody:onFailure:jcontent:"+jcontent);
        return RequestBody.create(mediaType, jcontent);
    }
}
