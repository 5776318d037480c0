/*
 * Loads PK award pages from the server using an offset cursor. loadPage resets the cursor to "0"
 * and reports through onRefreshed. loadMore sends the cursor from the previous response and
 * reports through onMoreLoaded. Each successful response stores the server's offset, and "-1"
 * marks the end. Because the cursor is shared state, loadMore depends on a loadPage response
 * having set it.
 */
package com.prinono.zego.lianmaipk.loader;

import android.text.TextUtils;

import com.bralefen.link.LinkNetUtils;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.prinono.zego.lianmaipk.bean.PKAwardBean;

/**
 * PK积分列表数据加载
 */
public class PKAwardDataLoader implements RecyclerListViewWrapper.RefreshListener<PKAwardBean, PKAwardBean> {
    /**
     * Cursor sent with every request, kept as the string form of the last response's offset.
     */
    protected String offset = "0";
    private int awardType;

    public PKAwardDataLoader(int type) {
        this.awardType = type;
    }

    @Override
    public void loadPage(final RecyclerListViewWrapper.RefreshCallback<PKAwardBean, PKAwardBean> refreshCallback, boolean isFirst) {
        ModelRequestListener<PKAwardBean> requestListener = new ModelRequestListener<PKAwardBean>() {

            @Override
            public void onAsyncResponse(PKAwardBean awardListBean) {

            }

            @Override
            public void onFailure(HttpError error, int httpCode, String errno, PKAwardBean bean) {
                if (refreshCallback != null) {
                    // The failure bean is passed through as is, marked unsuccessful with no more
                    // pages.
                    refreshCallback.onRefreshed(bean, false, false);
                }
            }

            @Override
            public void onResponse(PKAwardBean awardListBean) {
                if (refreshCallback != null && awardListBean != null) {
                    offset = String.valueOf(awardListBean.offset);
                    boolean hasMore = !TextUtils.equals("-1", offset);
                    // The first page also counts as the end when its list is null or empty; e.g.
                    // offset "20" with an empty award_list gives hasMore false.
                    if (!hasMore || (awardListBean.award_list != null && awardListBean.award_list.size() != 0)) {
                    } else {
                        hasMore = false;
                    }
                    refreshCallback.onRefreshed(awardListBean, true, hasMore);
                } else {
                    // A null response is reported as a failed refresh with no more pages.
                    refreshCallback.onRefreshed(null, false, false);
                }
            }
        };
        // Resets the cursor whatever isFirst is, so a refresh always restarts from the first page.
        offset = 0 + "";
        requestData(requestListener);
    }

    @Override
    public void loadMore(final RecyclerListViewWrapper.RefreshCallback<PKAwardBean, PKAwardBean> refreshCallback) {
        ModelRequestListener<PKAwardBean> requestListener = new ModelRequestListener<PKAwardBean>() {

            @Override
            public void onAsyncResponse(PKAwardBean awardListBean) {

            }

            @Override
            public void onFailure(HttpError error, int httpCode, String errno, PKAwardBean bean) {
                if (refreshCallback != null) {
                    // Unlike the first-page failure, this keeps hasMore true, so paging is not
                    // marked finished.
                    refreshCallback.onMoreLoaded(bean, false, true);
                }
            }

            @Override
            public void onResponse(PKAwardBean awardListBean) {
                if (refreshCallback != null && awardListBean != null) {
                    offset = String.valueOf(awardListBean.offset);
                    // Only the "-1" cursor ends paging here; an empty later page does not.
                    boolean hasMore = !TextUtils.equals("-1", offset);
                    refreshCallback.onMoreLoaded(awardListBean, true, hasMore);
                } else {
                    refreshCallback.onMoreLoaded(null, false, false);
                }
            }
        };
        requestData(requestListener);
    }

    /**
     * The cursor is read when the request is made, so it reflects any reset done just before.
     */
    protected void requestData(ModelRequestListener modelRequestListener) {
        LinkNetUtils.requestPkAwardList(modelRequestListener, offset, awardType);
    }
}
