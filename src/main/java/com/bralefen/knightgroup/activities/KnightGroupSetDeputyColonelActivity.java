/*
 * Pages the club's members from NetManagerUtils.getDeputyColonelList, 30 at a time, into
 * KnightGroupSetDeputyColonelAdapter. That adapter gets each page object whole and reports row
 * actions back through onMemberAction. Each action toggles the member's deputy role with
 * NetManagerUtils.setDeputyColonel. The base actionListener then records RESULT_OK and reloads the
 * list.
 */
package com.bralefen.knightgroup.activities;

import android.app.Activity;

import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.adapter.KnightGroupSetDeputyColonelAdapter;
import com.bralefen.knightgroup.bean.KnightGroupMember;
import com.bralefen.knightgroup.bean.KnightGroupMemberListBean;
import com.bralefen.knightgroup.viewholder.KnightGroupMemberActionListener;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.ixvavan.kuaiya.R;

/** The colonel names deputy colonels from the club's members, or takes a deputy back, within the quota. */
public class KnightGroupSetDeputyColonelActivity extends KnightGroupMemberListActivity<KnightGroupMemberListBean, KnightGroupMemberListBean>
        implements KnightGroupMemberActionListener {

    public static void start(Activity activity, int clubId, int requestCode) {
        start(activity, KnightGroupSetDeputyColonelActivity.class, clubId, requestCode);
    }

    @Override
    protected int getTitleId() {
        return R.string.knight_group_deputy_title;
    }

    @Override
    protected RecyclerListViewWrapper.RefreshAdapter<KnightGroupMemberListBean, KnightGroupMemberListBean> createAdapter() {
        // this is passed as the row action listener, so presses land in onMemberAction.
        return new KnightGroupSetDeputyColonelAdapter(loadMoreListener, this);
    }

    @Override
    protected RecyclerListViewWrapper.RefreshListener<KnightGroupMemberListBean, KnightGroupMemberListBean> createLoader() {
        return new RecyclerListViewWrapper.RefreshListener<KnightGroupMemberListBean, KnightGroupMemberListBean>() {
            // The start of the next page, taken from memberList in the last answer that had one.
            int offset;

            void load(final RecyclerListViewWrapper.RefreshCallback<KnightGroupMemberListBean, KnightGroupMemberListBean> callback, final boolean page) {
                // A refresh always asks from 0, and loadMore from the stored offset. Both ask for
                // 30 members.
                NetManagerUtils.getDeputyColonelList(clubId, page ? 0 : offset, 30, new ModelRequestListener<KnightGroupMemberListBean>() {
                    @Override
                    public void onAsyncResponse(KnightGroupMemberListBean result) {
                    }

                    @Override
                    public void onResponse(KnightGroupMemberListBean result) {
                        // With no memberList in the answer, more is false and paging stops.
                        boolean more = result != null && result.memberList != null && result.memberList.more;
                        // Without a memberList the offset stays as it was, so a later loadMore
                        // would ask from the same place.
                        if (result != null && result.memberList != null) {
                            offset = result.memberList.offset;
                        }
                        if (page) {
                            // A non-null result counts as success even when its memberList is
                            // null.
                            callback.onRefreshed(result, result != null, more);
                        } else {
                            callback.onMoreLoaded(result, result != null, more);
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, KnightGroupMemberListBean result) {
                        // A failure reports no data, no success and no more pages.
                        if (page) {
                            callback.onRefreshed(null, false, false);
                        } else {
                            callback.onMoreLoaded(null, false, false);
                        }
                    }
                });
            }

            @Override
            public void loadPage(RecyclerListViewWrapper.RefreshCallback<KnightGroupMemberListBean, KnightGroupMemberListBean> callback, boolean cached) {
                // cached is ignored, and a refresh always asks the server.
                load(callback, true);
            }

            @Override
            public void loadMore(RecyclerListViewWrapper.RefreshCallback<KnightGroupMemberListBean, KnightGroupMemberListBean> callback) {
                load(callback, false);
            }
        };
    }

    @Override
    public void onMemberAction(KnightGroupMember member) {
        // The third argument decides the action. Example: a member with role ROLE_DEPUTY_COLONEL
        // sends false and is taken back, while any other role sends true and is named deputy.
        NetManagerUtils.setDeputyColonel(clubId, member.uid, member.role != KnightGroupMember.ROLE_DEPUTY_COLONEL, actionListener());
    }
}
