/*
 * Does the same encrypted exchange as the adapter variant, but on ModelRequest: parameters go out
 * as encrypted JSON in a plain-text body, and replies are decrypted before the parent sees them.
 * Failures here are only written through LogManagerLite. No failure callback or flag is raised, so
 * the caller just receives "".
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

public class SecurityPostModelRequest<T> extends ModelRequest {

    private static final String TAG2 = "SecurityPostModelRequest";

    public SecurityPostModelRequest(String url, ModelRequestListener listener) {
        // Delegates with method code 1.
        this(1, url, listener);
    }

    /**
     * A reading or decrypting error and an empty body both end at return "" after the URL and raw
     * body are written to the log.
     */
    @Override
    protected String readBody(Response response) {
        String mRequestBody = "";
        try {
            mRequestBody = response.body().string();

            LogUtils.log(TAG2, "getData:bodyStr:" + mRequestBody);
            if (!TextUtils.isEmpty(mRequestBody)) {
                String s = HttpEncryptUtils.decrypt(mRequestBody);
                LogUtils.log(TAG2, "getData:data:" + s);
                return s;
            } else {
                LogManagerLite.getInstance().writeLog("httprequest:" + getUrl() + "   ---   body:" + mRequestBody);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogManagerLite.getInstance().writeLog("httprequest:" + getUrl() + "   ---   body:" + mRequestBody);
        }
        return "";
    }

    @Override
    public RequestBody getRequestBody() {
        String json = "";
        if (mSecurityPostParams != null && mSecurityPostParams.size() > 0) {
            // The default platform entry is written into the shared params map itself, so it stays
            // there for later calls. A caller-supplied value is kept, and an empty map gets no
            // default because it is not serialized at all.
            if (!mSecurityPostParams.containsKey("platform")) {
                mSecurityPostParams.put("platform", "1");
            }
            json = JSONUtils.toJson(mSecurityPostParams);
        }
        LogUtils.log(TAG2, "getRequestBody:json:" + json);
        String content = HttpEncryptUtils.encrypt(json);
        LogUtils.log(TAG2, "getRequestBody:content:" + content);

        return RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content);
    }

    public SecurityPostModelRequest(int method, String url, ModelRequestListener listener) {
        super(method, url, listener);
    }

}
