/*
 * Pages through a user's feed list for a RecyclerListViewWrapper, posting to the user feed
 * endpoint and handing FocusData pages to the wrapper's callback. loadPage starts over by clearing
 * the offset. Each successful response stores its offset so that the following loadMore continues
 * from there. loadMore requests reuse the refresh flag saved by the last loadPage.
 */
package com.bralefen.profile.loader;

import android.text.TextUtils;

import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.HashMap;

public class ReplayCollectionDataLoader implements RecyclerListViewWrapper
        .RefreshListener<FocusData, FocusData>  {

    /**
     * Items asked for per request, sent as num.
     */
    private int pageSize = 40;
    private String uid;
    private String offset;
    private boolean refresh;


    public ReplayCollectionDataLoader(String uid) {
        this.uid = uid;
    }

    @Override
    public void loadPage(final RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> callback, boolean refresh) {
        // Clearing the offset first makes the first-page request go out without an offset
        // parameter.
        offset = null;
        this.refresh = refresh;
        ModelRequestListener<FocusData> listener = new ModelRequestListener<FocusData>() {

            @Override
            public void onFailure(HttpError error, int errno, String msg, FocusData response) {
                callback.onRefreshed(null, false, false);
            }

            @Override
            public void onResponse(FocusData response) {
                if (callback == null) {
                    return;
                }

                if (response != null) {
                    // A first page reports more only with over 6 feeds; for example, a page of 5
                    // feeds reports no more even though 40 were requested.
                    boolean hasMore = response.feeds != null && response.feeds.size() > 6;
                    callback.onRefreshed(response, true, hasMore);
                    // Saved after the callback runs, so the next loadMore sends this offset.
                    offset = response.offset;
                } else {
                    callback.onRefreshed(null, false, false);
                }
            }

            @Override
            public void onAsyncResponse(FocusData response) {

            }
        };

        HashMap<String, String> params = new HashMap<>();
        // TextUtils.isEmpty leaves the offset key out for both null and empty offsets.
        if (!TextUtils.isEmpty(offset)) {
            params.put("offset", offset);
        }
        params.put("repost", "Y");
        params.put("uid", this.uid);
        params.put("type", String.valueOf(2));
        params.put("num", String.valueOf(pageSize));
        params.put("privacy", "Y");
        ModelAdapterRequest<FocusData> request
                = new ModelAdapterRequest<FocusData>(1, HttpConstant.FEED.USER_FEED_LIST, listener);
        request.setParser(new FocusData.FocusDataParser());
        request.setPostParameters(params);
        request.setRefresh(refresh);
        HttpClient.addRequest(request);
    }

    @Override
    public void loadMore(final RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> callback) {
        ModelRequestListener<FocusData> listener = new ModelRequestListener<FocusData>() {

            @Override
            public void onFailure(HttpError error, int errno, String msg, FocusData response) {
                if (callback != null) {
                    callback.onMoreLoaded(null, false, false);
                }
            }

            @Override
            public void onResponse(FocusData response) {
                if (callback == null) {
                    return;
                }
                if (response != null) {
                    // Unlike the first page, any non-empty batch reports more, so only an empty or
                    // missing feeds list, a null response or a failure reports the end.
                    boolean hasMore = response.feeds != null && response.feeds.size() > 0;
                    callback.onMoreLoaded(response, true, hasMore);
                    // Advancing the offset on each batch keeps successive loadMore calls moving
                    // forward; a null or empty offset in the reply makes the next request omit the
                    // parameter.
                    offset = response.offset;
                } else {
                    callback.onMoreLoaded(null, false, false);
                }
            }

            @Override
            public void onAsyncResponse(FocusData response) {

            }
        };

        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(offset)) {
            params.put("offset", offset);
        }
        params.put("repost", "Y");
        params.put("uid", this.uid);
        params.put("type", String.valueOf(2));
        params.put("num", String.valueOf(pageSize));
        params.put("privacy", "Y");
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<FocusData>(1, HttpConstant.FEED.USER_FEED_LIST, listener);
        request.setParser(new FocusData.FocusDataParser());
        request.setPostParameters(params);
        // Reuses the refresh flag stored by the last loadPage call.
        request.setRefresh(refresh);
        HttpClient.addRequest(request);
    }

}
