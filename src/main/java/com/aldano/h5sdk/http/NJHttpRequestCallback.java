/*
 * Base OkHttp callback that unwraps the server's JSON envelope and routes the outcome to the
 * subclass hooks onSuccess and onFail. onResponse reads the body: a "status" of 200 passes the
 * "data" field to onSuccess, while other statuses, an empty body or unparsable JSON go to onFail.
 * onFailure sends transport errors to onFail as well. When callbackOnUI has set an Activity,
 * resultSuccess and resultFail post the hook to that Activity's UI thread; otherwise they run it
 * on the OkHttp callback thread. NJHttpUtil stores the final signed parameters here through
 * setRequestParams before it enqueues the call.
 */
package com.aldano.h5sdk.http;

import android.app.Activity;
import android.text.TextUtils;

import com.aldano.h5sdk.utils.LogUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NJHttpRequestCallback implements Callback {
    private Activity mActivity;
    private Map params;
    public abstract void onSuccess(String data);

    public void onFail(int errCode, String errMsg) {
    }

    /**
     * Returns this so it can be chained onto an anonymous subclass. Passing null keeps both hooks
     * on the OkHttp thread.
     */
    public NJHttpRequestCallback callbackOnUI(Activity activity) {
        this.mActivity = activity;
        return this;
    }

    /**
     * Returns Object.class when the superclass is not parameterized, when the index is outside 0
     * to length-1, or when the argument is not a plain Class, such as a parameterized or wildcard
     * type.
     */
    public static Class<Object> getSuperClassGenricType(Class<?> clazz, int index) {
        Type genType = clazz.getGenericSuperclass();
        if (!(genType instanceof ParameterizedType)) {
            return Object.class;
        }
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        if (index >= params.length || index < 0) {
            return Object.class;
        }
        if (!(params[index] instanceof Class<?>)) {
            return Object.class;
        }
        return (Class<Object>) params[index];
    }

    @Override
    public void onFailure(Call call, IOException e) {
        resultFail(NJHttpUtil.UNKNOWN, e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String result = response.body().string();
        LogUtil.e("http result:" + result);
        if (TextUtils.isEmpty(result)) {
            resultFail(NJHttpUtil.REQUEST_RESPONSE_EXCEPTION, "无响应");
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // optInt gives 0 when "status" is missing or not numeric, so such a reply reaches
            // onFail with code 0.
            int code = json.optInt("status");
            String msg = json.optString("message");
            if (code == 200) {
                // optString gives "" when "data" is absent, so onSuccess receives an empty string
                // rather than null.
                resultSuccess(json.optString("data"));
            } else {
                resultFail(code, msg);
            }
        } catch (JSONException e) {
            resultFail(201, "解析异常");
        }
    }



    public Class<Object> getSuperclassTypeParameter() {
        return getSuperClassGenricType(getClass(), 0);
    }


    public final void resultSuccess(final String data) {
        if (this.mActivity == null) {
            onSuccess(data);
            return;
        }
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                NJHttpRequestCallback.this.onSuccess(data);
            }
        });
    }

    public final void resultFail(final int code, final String msg) {
        if (this.mActivity == null) {
            onFail(code, msg);
            return;
        }
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                NJHttpRequestCallback.this.onFail(code, msg);
            }
        });
    }

    /**
     * The flag is ignored, and the method only returns this for chaining.
     */
    public NJHttpRequestCallback setBaseParam(boolean isAddBaseParam){
        return this;
    }


    public void setRequestParams(Map params) {
        this.params = params;
    }

    public Map getRequestParams() {
        return params;
    }
}
