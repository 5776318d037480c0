/*
 * Lighter OkHttp callback that passes the raw response body to onSuccess without parsing it. Only
 * transport errors and empty bodies go to onFail. It has no Activity option, so hooks run on
 * whichever thread invokes them, which for network results is OkHttp's callback thread.
 */
package com.aldano.h5sdk.http;

import android.text.TextUtils;

import com.aldano.h5sdk.utils.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class NJHttpRequestDefaultCallback implements Callback {
    public abstract void onSuccess(String data);

    public void onFail(int errCode, String errMsg) {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        resultFail(NJHttpConstants.UNKNOWN, e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String result = response.body().string();
        LogUtil.d("http result:" + result);
        if (TextUtils.isEmpty(result)) {
            resultFail(NJHttpConstants.REQUEST_RESPONSE_EXCEPTION, "无响应");
            return;
        }
        resultSuccess(result);
    }


    public final void resultSuccess(final String data) {
        onSuccess(data);
    }

    public final void resultFail(final int code, final String msg) {
        onFail(code, msg);
    }

}
