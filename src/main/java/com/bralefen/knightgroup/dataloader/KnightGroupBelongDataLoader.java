/*
 * Requests one belong page with GET parameters, adding the club id only for type 2, and hands the
 * result to the list as a refresh that never has more. A failure reports a null page as
 * unsuccessful and drops the error body. loadMore answers at once with an empty result, so the
 * list never pages.
 */
package com.bralefen.knightgroup.dataloader;

import com.bralefen.knightgroup.bean.KnightBelongBean;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * Loads the knight group page of one belong type in a single page; there is nothing more to load.
 */
public class KnightGroupBelongDataLoader implements RecyclerListViewWrapper.RefreshListener<KnightBelongBean, KnightBelongBean> {

    /**
     * Server endpoint for the belong page, visible to the rest of the package.
     */
    static final String BELONG = "https://" + HttpConstant.HOST + "/Knight/Club/getBelong?f=wuye_android";

    private final int belongType;
    /** The club shown, for type 2 (another user's group); the user's own otherwise. */
    private final String belongId;

    public KnightGroupBelongDataLoader(int belongType, String belongId) {
        this.belongType = belongType;
        this.belongId = belongId;
    }

    @Override
    public void loadPage(final RecyclerListViewWrapper.RefreshCallback<KnightBelongBean, KnightBelongBean> callback, boolean cached) {
        ModelRequest<KnightBelongBean> request = new ModelRequest<>(0, BELONG, new ModelRequestListener<KnightBelongBean>() {
            @Override
            public void onAsyncResponse(KnightBelongBean bean) {
            }

            @Override
            public void onResponse(KnightBelongBean bean) {
                if (callback != null) {
                    // Success depends only on a non-null bean; the third argument, false, tells
                    // the list there is no further page.
                    callback.onRefreshed(bean, bean != null, false);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, KnightBelongBean bean) {
                if (callback != null) {
                    // The error number and any error body are ignored; the list sees only a failed
                    // refresh.
                    callback.onRefreshed(null, false, false);
                }
            }
        });
        request.addGetParameter("type", String.valueOf(belongType));
        // Only type 2 sends clubId; every other type sends just the type.
        if (belongType == 2) {
            request.addGetParameter("clubId", belongId);
        }
        HttpClient.addRequest(request);
    }

    /** The page is never split, so a request for more finds nothing. */
    @Override
    public void loadMore(RecyclerListViewWrapper.RefreshCallback<KnightBelongBean, KnightBelongBean> callback) {
        if (callback != null) {
            // Reports success with a null page and no more to load, so the list treats paging as
            // finished.
            callback.onMoreLoaded(null, true, false);
        }
    }
}
