/*
 * Fetches a single GroupPrivilegeInfo in one request and hands it to a RecyclerListViewWrapper
 * through onRefreshed, always with "more" set to false. There is no paging. requestPrivilege picks
 * the endpoint by groupId: a positive id queries that group, while 0 (from the no-argument
 * constructor) or a negative id uses the call that takes no id.
 */
package com.bralefen.knightgroup.dataloader;

import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.bean.GroupPrivilegeInfo;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

public class KnightGroupPrivilegeDataLoader implements RecyclerListViewWrapper.RefreshListener<GroupPrivilegeInfo, GroupPrivilegeInfo> {
    /**
     * Stays 0 when the no-argument constructor is used, which sends requestPrivilege down the
     * id-less endpoint.
     */
    private int groupId;

    public KnightGroupPrivilegeDataLoader() {
    }

    public KnightGroupPrivilegeDataLoader(int gId) {
        this.groupId = gId;
    }

    /**
     * This is empty because loadPage always reports no more data, so the wrapper gets no further
     * pages from this loader.
     */
    @Override
    public void loadMore(RecyclerListViewWrapper.RefreshCallback<GroupPrivilegeInfo, GroupPrivilegeInfo> callback) {
    }

    @Override
    public void loadPage(RecyclerListViewWrapper.RefreshCallback<GroupPrivilegeInfo, GroupPrivilegeInfo> callback, boolean needOverlay) {
        RecyclerListViewWrapper.RefreshCallback<GroupPrivilegeInfo, GroupPrivilegeInfo> refreshCallback = callback;
        requestPrivilege(new ModelRequestListener<GroupPrivilegeInfo>() {
            @Override
            public void onAsyncResponse(GroupPrivilegeInfo result) {
            }

            @Override
            public void onResponse(GroupPrivilegeInfo bean) {
                if (refreshCallback != null) {
                    if (bean != null) {
                        // The whole privilege object arrives in one response, so "more" is always
                        // false.
                        refreshCallback.onRefreshed(bean, true, false);
                        return;
                    }
                    refreshCallback.onRefreshed(null, false, false);
                }
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String content, GroupPrivilegeInfo result) {
                if (refreshCallback != null) {
                    refreshCallback.onRefreshed(result, false, false);
                }
            }
        });
    }

    /**
     * Protected, so a subclass can swap the request while keeping loadPage's callback handling.
     */
    protected void requestPrivilege(ModelRequestListener<GroupPrivilegeInfo> listener) {
        if (this.groupId > 0) {
            NetManagerUtils.getGroupPrivilegeById(this.groupId, listener);
        } else {
            NetManagerUtils.getGroupPrivilege(listener);
        }
    }
}
