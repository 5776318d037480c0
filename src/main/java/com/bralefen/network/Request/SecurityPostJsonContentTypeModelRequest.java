/*
 * Sends the inherited security POST parameters as one encrypted JSON body with an application/json
 * content type.
 */
package com.bralefen.network.Request;

import com.engine.utils.JSONUtils;
import com.bralefen.network.utils.HttpEncryptUtils;
import com.bralefen.utils.LogUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SecurityPostJsonContentTypeModelRequest<T> extends SecurityPostModelRequest {


    public SecurityPostJsonContentTypeModelRequest(int method, String url, ModelRequestListener<T> listener) {
        super(method, url, listener);
    }

    public static final String TAG3 = "SecurityPostJsonContentTypeModelRequest";

    @Override
    public RequestBody getRequestBody() {
        //防窃听的请求
        String json = "";
        if (null != mSecurityPostParams && mSecurityPostParams.size() > 0) {
            // platform defaults to "1" unless the caller set it, and only when there are
            // parameters; with none, the JSON text stays empty and that is what gets encrypted.
            if (!mSecurityPostParams.containsKey("platform")) {
                mSecurityPostParams.put("platform", "1");
            }
            json = JSONUtils.toJson(mSecurityPostParams);
        }
        LogUtils.log(TAG3, "getRequestBody:json:" + json);
        String jcontent = HttpEncryptUtils.encrypt(json);
        LogUtils.log(TAG3, "getRequestBody:content:" + jcontent);
        return RequestBody.create(MediaType.parse("application/json"), jcontent);
    }
}
