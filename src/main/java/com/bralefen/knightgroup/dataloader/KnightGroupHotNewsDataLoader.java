/*
 * Both loadPage and loadMore go through request, which sends the offset as a GET parameter and
 * passes the reply to the private Result callback as a page plus an ok flag. Any non-null reply
 * updates the shared offset. loadPage still always asks from 0, while loadMore asks from the
 * stored offset. A failure reports null with ok false and leaves the offset unchanged.
 */
package com.bralefen.knightgroup.dataloader;

import com.bralefen.knightgroup.bean.KnightNewsInfo;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * Loads the knight groups' hot news page by page; each page's offset is where the next one starts.
 */
public class KnightGroupHotNewsDataLoader implements RecyclerListViewWrapper.RefreshListener<KnightNewsInfo, KnightNewsInfo> {

    static final String NEWS = "https://" + HttpConstant.HOST + "/Knight/Club/getNewsList?f=wuye_android";

    /**
     * Shared by both paths and changed only by a non-null reply.
     */
    private int offset = 0;

    @Override
    public void loadPage(final RecyclerListViewWrapper.RefreshCallback<KnightNewsInfo, KnightNewsInfo> callback, boolean cached) {
        request(0, new Result() {
            @Override
            public void done(KnightNewsInfo info, boolean ok) {
                if (callback != null) {
                    // info.more is read only when ok is true, and ok is true only for a non-null
                    // info.
                    callback.onRefreshed(info, ok, ok && info.more);
                }
            }
        });
    }

    @Override
    public void loadMore(final RecyclerListViewWrapper.RefreshCallback<KnightNewsInfo, KnightNewsInfo> callback) {
        request(offset, new Result() {
            @Override
            public void done(KnightNewsInfo info, boolean ok) {
                if (callback != null) {
                    callback.onMoreLoaded(info, ok, ok && info.more);
                }
            }
        });
    }

    /**
     * Lets both paths share one request method while each chooses onRefreshed or onMoreLoaded
     * itself.
     */
    private interface Result {
        void done(KnightNewsInfo info, boolean ok);
    }

    private void request(int from, final Result result) {
        ModelRequest<KnightNewsInfo> request = new ModelRequest<>(0, NEWS, new ModelRequestListener<KnightNewsInfo>() {
            @Override
            public void onAsyncResponse(KnightNewsInfo info) {
            }

            @Override
            public void onResponse(KnightNewsInfo info) {
                if (info != null) {
                    // Set before result.done runs, so the offset is already current when the list
                    // hears of the page.
                    offset = info.offset;
                }
                result.done(info, info != null);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, KnightNewsInfo info) {
                // The error number and error body are dropped.
                result.done(null, false);
            }
        });
        request.addGetParameter("offset", String.valueOf(from));
        HttpClient.addRequest(request);
    }
}
