/*
 * Loads a user's feed list page by page for the wrapper's refresh and load-more calls. loadPage
 * clears the stored offset and asks for the first page, while loadMore reuses the offset kept from
 * the last success. Each non-null response stores its offset for the next call and passes its more
 * flag on. request builds the one parameter set (uid, repost=Y, num, and offset when known) for
 * both paths.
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

/**
 * Pages a user's dynamics (every feed type, reposts included) for MeDynamicFragment, with the
 * server's offset as the cursor and its "more" flag telling whether another page exists.
 */
public class MeDynamicDataLoader implements RecyclerListViewWrapper.RefreshListener<FocusData, FocusData> {

    private static final int PAGE_SIZE = 20;

    private final String uid;
    /**
     * null means the first page; it is written only when a response arrives that is not null.
     */
    private String offset;

    public MeDynamicDataLoader(String uid) {
        this.uid = uid;
    }

    @Override
    public void loadPage(final RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> callback, boolean refresh) {
        // Cleared before request reads it, so a refresh never sends an offset, even after several
        // loadMore calls.
        offset = null;
        request(refresh, new ModelRequestListener<FocusData>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, FocusData response) {
                // A failed refresh reports no data, no success and no further pages.
                callback.onRefreshed(null, false, false);
            }

            @Override
            public void onResponse(FocusData response) {
                if (response == null) {
                    callback.onRefreshed(null, false, false);
                    return;
                }
                // The offset is stored before the callback, so a loadMore started from inside the
                // callback already sends the new cursor.
                offset = response.offset;
                callback.onRefreshed(response, true, response.more);
            }

            @Override
            public void onAsyncResponse(FocusData response) {
            }
        });
    }

    @Override
    public void loadMore(final RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> callback) {
        request(false, new ModelRequestListener<FocusData>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, FocusData response) {
                // A failed load-more still reports more as true, and the offset is left as it was,
                // so the next loadMore asks for the same page again.
                callback.onMoreLoaded(null, false, true);
            }

            @Override
            public void onResponse(FocusData response) {
                if (response == null) {
                    callback.onMoreLoaded(null, false, true);
                    return;
                }
                offset = response.offset;
                callback.onMoreLoaded(response, true, response.more);
            }

            @Override
            public void onAsyncResponse(FocusData response) {
            }
        });
    }

    private void request(boolean refresh, ModelRequestListener<FocusData> listener) {
        HashMap<String, String> params = new HashMap<>();
        // A null or empty offset is left out, which makes the server treat the call as a first
        // page.
        if (!TextUtils.isEmpty(offset)) {
            params.put("offset", offset);
        }
        params.put("uid", uid);
        params.put("repost", "Y");
        // Every page asks for PAGE_SIZE, 20, feeds.
        params.put("num", String.valueOf(PAGE_SIZE));
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<FocusData>(1, HttpConstant.FEED.USER_FEED_LIST, listener);
        request.setParser(new FocusData.FocusDataParser());
        request.setPostParameters(params);
        // loadMore always passes false, so only loadPage can send a refreshing request.
        request.setRefresh(refresh);
        HttpClient.addRequest(request);
    }
}
