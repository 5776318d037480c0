/*
 * Loads a knight group's member list in pages of 30 for a RecyclerListViewWrapper, asking
 * NetManagerUtils for each page. loadPage resets the shared offset to zero and reports its result
 * through onRefreshed. loadMore requests from the stored offset and reports through onMoreLoaded.
 * Each non-null response overwrites the offset with the value the server returned, so every
 * loadMore continues from the page the last successful response described.
 */
package com.bralefen.knightgroup.dataloader;

import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.bean.KnightGroupMemberListBean;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

public class KnightGroupMemberManageListDataLoader implements RecyclerListViewWrapper.RefreshListener<KnightGroupMemberListBean.MemberList, KnightGroupMemberListBean.MemberList> {
    private int groupId;
    /**
     * Start position for the next request. loadPage sets it to 0, and each non-null response
     * replaces it with the server's offset. Until a response arrives, loadMore uses 0, the int
     * default.
     */
    protected int offset;

    public KnightGroupMemberManageListDataLoader(int gId) {
        this.groupId = gId;
    }

    @Override
    public void loadPage(RecyclerListViewWrapper.RefreshCallback<KnightGroupMemberListBean.MemberList, KnightGroupMemberListBean.MemberList> callback, boolean needOverlay) {
        // The anonymous listener captures this local and reports to it once the asynchronous
        // response arrives.
        RecyclerListViewWrapper.RefreshCallback<KnightGroupMemberListBean.MemberList, KnightGroupMemberListBean.MemberList> refreshCallback = callback;
        ModelRequestListener<KnightGroupMemberListBean.MemberList> modelRequestListener = new ModelRequestListener<KnightGroupMemberListBean.MemberList>() {
            @Override
            public void onAsyncResponse(KnightGroupMemberListBean.MemberList result) {
            }

            @Override
            public void onResponse(KnightGroupMemberListBean.MemberList memberList) {
                if (refreshCallback != null) {
                    // This starts as false, so the "more" flag turns true only when the server
                    // says so and the page has items. For example, more=true with 0 items reports
                    // false.
                    boolean more = false;
                    if (memberList != null) {
                        // The next loadMore reads this offset, so the server, not a local count,
                        // decides where paging resumes.
                        KnightGroupMemberManageListDataLoader.this.offset = memberList.offset;
                        // an empty page never reports more data
                        if (!(!memberList.more || memberList.list.size() == 0)) {
                            more = true;
                        }
                        refreshCallback.onRefreshed(memberList, true, more);
                        return;
                    }
                    // A successful call with a null body is reported as a failed refresh with
                    // nothing more to load.
                    refreshCallback.onRefreshed(null, false, false);
                }
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String content, KnightGroupMemberListBean.MemberList result) {
                if (refreshCallback != null) {
                    // A failure passes along whatever partial result the listener received, marked
                    // unsuccessful and with no further pages.
                    refreshCallback.onRefreshed(result, false, false);
                }
            }
        };
        // The offset is reset just before the request, so a refresh always asks for the first page
        // no matter how far earlier loadMore calls advanced.
        this.offset = 0;
        // The page size is fixed at 30, and loadMore uses the same size.
        NetManagerUtils.getKnightGroupMemberList(this.groupId, this.offset, 30, modelRequestListener);
    }

    @Override
    public void loadMore(RecyclerListViewWrapper.RefreshCallback<KnightGroupMemberListBean.MemberList, KnightGroupMemberListBean.MemberList> callback) {
        RecyclerListViewWrapper.RefreshCallback<KnightGroupMemberListBean.MemberList, KnightGroupMemberListBean.MemberList> refreshCallback = callback;
        NetManagerUtils.getKnightGroupMemberList(this.groupId, this.offset, 30, new ModelRequestListener<KnightGroupMemberListBean.MemberList>() {
            @Override
            public void onAsyncResponse(KnightGroupMemberListBean.MemberList result) {
            }

            @Override
            public void onResponse(KnightGroupMemberListBean.MemberList memberList) {
                if (refreshCallback != null) {
                    if (memberList != null) {
                        KnightGroupMemberManageListDataLoader.this.offset = memberList.offset;
                        // Unlike loadPage, this passes the server's more flag straight through,
                        // without also checking whether the list is empty.
                        refreshCallback.onMoreLoaded(memberList, true, memberList.more);
                        return;
                    }
                    // A null body ends paging: it reports failure and no more pages.
                    refreshCallback.onMoreLoaded(null, false, false);
                }
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String content, KnightGroupMemberListBean.MemberList result) {
                if (refreshCallback != null) {
                    // A failed loadMore reports through onMoreLoaded and leaves more pages to retry.
                    refreshCallback.onMoreLoaded(result, false, true);
                }
            }
        });
    }
}
