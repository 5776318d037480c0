/*
 * Sends club id, rank period and offset as POST parameters with each request. loadPage always
 * starts at 0, and loadMore continues from the offset the last page returned. The offset given to
 * the constructor lasts only until a response overwrites it. setRankType affects only requests
 * sent after it, so a loadMore after a switch uses the new period with the stored offset until a
 * refresh resets it. A failed refresh still passes the server's body to the list, marked
 * unsuccessful; a failed load-more passes nothing.
 */
package com.bralefen.knightgroup.dataloader;

import com.bralefen.knightgroup.bean.KnightGroupContribtionBean;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * Loads a knight group's members ranked by contribution in one period (rankType 3 week, 4 month,
 * 5 all time), page by page from offset.
 */
public class KnightGroupContributionDataLoader implements RecyclerListViewWrapper.RefreshListener<KnightGroupContribtionBean, KnightGroupContribtionBean> {

    static final String CONTRIBUTION = "https://" + HttpConstant.HOST + "/Knight/ClubMember/getContributionList?f=wuye_android";

    /**
     * Read each time a request is built, not when the loader is made, so a change applies to the
     * next request.
     */
    private int rankType;
    private final int groupId;
    /**
     * Starts at the constructor value and is then set from each non-null response; a refresh sends
     * 0 whatever is stored.
     */
    private int offset;

    public KnightGroupContributionDataLoader(int rankType, int groupId, int offset) {
        this.rankType = rankType;
        this.groupId = groupId;
        this.offset = offset;
    }

    /** The next load ranks by this period instead. */
    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    @Override
    public void loadPage(final RecyclerListViewWrapper.RefreshCallback<KnightGroupContribtionBean, KnightGroupContribtionBean> callback, boolean cached) {
        request(0, new ModelRequestListener<KnightGroupContribtionBean>() {
            @Override
            public void onResponse(KnightGroupContribtionBean bean) {
                // A null body resets offset to 0; for example, a stored offset of 40 followed by a
                // refresh with a null reply goes back to 0.
                offset = bean != null ? bean.offset : 0;
                callback.onRefreshed(bean, bean != null, bean != null && bean.more);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, KnightGroupContribtionBean bean) {
                // The failure body, which may be null, is passed to the list as the refreshed
                // page, with success false and no more.
                callback.onRefreshed(bean, false, false);
            }

            @Override
            public void onAsyncResponse(KnightGroupContribtionBean bean) {
            }
        });
    }

    @Override
    public void loadMore(final RecyclerListViewWrapper.RefreshCallback<KnightGroupContribtionBean, KnightGroupContribtionBean> callback) {
        request(offset, new ModelRequestListener<KnightGroupContribtionBean>() {
            @Override
            public void onResponse(KnightGroupContribtionBean bean) {
                if (bean != null) {
                    // Only a non-null page moves the offset on; a null one keeps it, so the next
                    // load asks from the same place.
                    offset = bean.offset;
                }
                callback.onMoreLoaded(bean, bean != null, bean != null && bean.more);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, KnightGroupContribtionBean bean) {
                callback.onMoreLoaded(null, false, true);
            }

            @Override
            public void onAsyncResponse(KnightGroupContribtionBean bean) {
            }
        });
    }

    private void request(int from, ModelRequestListener<KnightGroupContribtionBean> listener) {
        // All three values go into the body as POST parameters, with the numbers turned into
        // strings.
        ModelRequest<KnightGroupContribtionBean> request = new ModelRequest<>(1, CONTRIBUTION, listener);
        request.addPostParameter("club_id", String.valueOf(groupId));
        request.addPostParameter("rank_type", String.valueOf(rankType));
        request.addPostParameter("offset", String.valueOf(from));
        HttpClient.addRequest(request);
    }
}
