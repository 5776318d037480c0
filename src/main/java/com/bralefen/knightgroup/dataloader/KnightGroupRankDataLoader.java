/*
 * Fetches a knight group rank list in one request and hands it to a RecyclerListViewWrapper
 * through onRefreshed, with "more" always false. The rankType given at construction is turned into
 * two request parameters by requestRank. loadMore does nothing.
 */
package com.bralefen.knightgroup.dataloader;

import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.bean.GroupRankInfo;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

public class KnightGroupRankDataLoader implements RecyclerListViewWrapper.RefreshListener<GroupRankInfo, GroupRankInfo> {
    /**
     * No constructor sets this, so it stays 0 unless it is assigned elsewhere, for example by a
     * subclass.
     */
    protected int groupId;
    private int rankType;

    public KnightGroupRankDataLoader(int rankType) {
        this.rankType = rankType;
    }

    @Override
    public void loadMore(RecyclerListViewWrapper.RefreshCallback<GroupRankInfo, GroupRankInfo> callback) {
    }

    @Override
    public void loadPage(RecyclerListViewWrapper.RefreshCallback<GroupRankInfo, GroupRankInfo> callback, boolean needOverlay) {
        RecyclerListViewWrapper.RefreshCallback<GroupRankInfo, GroupRankInfo> refreshCallback = callback;
        requestRank(new ModelRequestListener<GroupRankInfo>() {
            @Override
            public void onAsyncResponse(GroupRankInfo result) {
            }

            @Override
            public void onResponse(GroupRankInfo bean) {
                if (refreshCallback != null) {
                    if (bean != null) {
                        refreshCallback.onRefreshed(bean, true, false);
                        return;
                    }
                    refreshCallback.onRefreshed(null, false, false);
                }
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String content, GroupRankInfo result) {
                if (refreshCallback != null) {
                    refreshCallback.onRefreshed(result, false, false);
                }
            }
        });
    }

    /**
     * The mapping from rankType to (ranktype_cur_date, cycle) is: 0 gives (5, 0), 1 gives (3, 0),
     * and any other value, such as 2 or -1, gives (3, -1).
     */
    protected void requestRank(ModelRequestListener<GroupRankInfo> listener) {
        int ranktype_cur_date;
        int cycle;
        if (this.rankType == 0) {
            ranktype_cur_date = 5;
            cycle = 0;
        } else if (this.rankType == 1) {
            ranktype_cur_date = 3;
            cycle = 0;
        } else {
            ranktype_cur_date = 3;
            cycle = -1;
        }
        // The group id and a limit of 100 are sent as strings, while the two mapped values are
        // sent as ints.
        NetManagerUtils.getGroupRank(String.valueOf(this.groupId), String.valueOf(100), ranktype_cur_date, cycle, listener);
    }
}
