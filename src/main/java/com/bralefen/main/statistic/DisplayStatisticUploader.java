/*
 * Sends one batch of display reports as a single request. The tjdot ids from the collection are
 * joined with commas, skipping null items and empty ids; for example, items "a", null-tjdot and
 * "b" give "a,b". The joined text is posted as the "data" parameter through HttpClient. The
 * caller's Callback receives the whole original collection on success or on failure.
 */
package com.bralefen.main.statistic;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.lidroid.xutils.BaseBean;

import java.util.Collection;

public class DisplayStatisticUploader {

    public static final DisplayStatisticUploader instance = new DisplayStatisticUploader();

    public static DisplayStatisticUploader getInstance() {
        return instance;
    }

    public interface Callback {
        void onUploadSucceeded(Collection<DisplayStatisticManagerImpl.ReportItem> reports);

        void onUploadFailed(Collection<DisplayStatisticManagerImpl.ReportItem> reports);
    }

    public void upload(final Collection<DisplayStatisticManagerImpl.ReportItem> collection, final Callback callback) {
        // A null or empty collection sends nothing and never invokes the callback.
        if (collection == null || collection.isEmpty()) {
            return;
        }
        StringBuilder data = new StringBuilder();
        for (DisplayStatisticManagerImpl.ReportItem reportItem : collection) {
            if (reportItem == null || TextUtils.isEmpty(reportItem.tjdot)) {
                continue;
            }
            data.append(reportItem.tjdot).append(",");
        }

        // If every item was skipped, no request is made and the callback is not called.
        if (data.length() == 0) {
            return;
        }

        // Drops the trailing comma left by the loop, turning "a,b," into "a,b".
        data.deleteCharAt(data.length() - 1);

        ModelRequestListener<BaseBean> baseBeanModelRequestListener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (callback != null) {
                    callback.onUploadSucceeded(collection);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean extra) {
                if (callback != null) {
                    callback.onUploadFailed(collection);
                }
            }
        };

        // The listener is bound here, so the callback is reached only through onResponse or
        // onFailure.
        ModelRequest request = new ModelRequest(1, HttpConstant.DisplayStatistic.REPORT_URL, baseBeanModelRequestListener);

        request.addPostParameter("data", data.toString());
        HttpClient.sendRequest(request);
    }
}
