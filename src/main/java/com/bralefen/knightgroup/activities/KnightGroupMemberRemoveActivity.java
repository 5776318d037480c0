/*
 * Pages the club's members with KnightGroupMemberManageListDataLoader and draws them with
 * KnightGroupTransferAdapter, reworded for removal. A row's action calls onMemberAction, which
 * notes whether this is the last member and sends NetManagerUtils.removeMember. On success,
 * onActionDone either reloads the list or, for the last member, posts RemoveLastMemberBean and
 * closes.
 */
package com.bralefen.knightgroup.activities;

import android.app.Activity;

import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.adapter.KnightGroupTransferAdapter;
import com.bralefen.knightgroup.bean.KnightGroupMember;
import com.bralefen.knightgroup.bean.KnightGroupMemberListBean;
import com.bralefen.knightgroup.bean.event.RemoveLastMemberBean;
import com.bralefen.knightgroup.dataloader.KnightGroupMemberManageListDataLoader;
import com.bralefen.knightgroup.viewholder.KnightGroupMemberActionListener;
import com.bralefen.knightgroup.viewholder.KnightGroupSetDeputyColonelTopViewHolder;
import com.bralefen.knightgroup.viewholder.KnightGroupTransferHolder;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.StringUtilsLite;
import com.ixvavan.kuaiya.R;

/**
 * The colonel removes members from the club, one at a time; removing the last one closes this
 * screen and the settings screen behind it.
 */
public class KnightGroupMemberRemoveActivity extends KnightGroupMemberListActivity<KnightGroupMemberListBean.MemberList, KnightGroupMemberListBean.MemberList>
        implements KnightGroupMemberActionListener {
    /**
     * Kept so onMemberAction can read the current row count.
     */
    private KnightGroupTransferAdapter adapter;
    /**
     * Set just before each removal request and read only in onActionDone, after a successful
     * answer.
     */
    private boolean removingLast;

    public static void start(Activity activity, int clubId, int requestCode) {
        start(activity, KnightGroupMemberRemoveActivity.class, clubId, requestCode);
    }

    @Override
    protected int getTitleId() {
        return R.string.knight_group_remove_title;
    }

    @Override
    protected RecyclerListViewWrapper.RefreshAdapter<KnightGroupMemberListBean.MemberList, KnightGroupMemberListBean.MemberList> createAdapter() {
        // the member list of the transfer screen, with its header and buttons worded for removal
        adapter = new KnightGroupTransferAdapter(loadMoreListener, this) {
            @Override
            protected void bindDataViewHolder(FeedViewHolder holder, int position) {
                // The parent binds the row first, and only its wording is replaced after that.
                super.bindDataViewHolder(holder, position);
                // Any holder that isn't a KnightGroupTransferHolder is treated as the header row
                // and given an empty title and the removal description.
                if (holder instanceof KnightGroupTransferHolder) {
                    ((KnightGroupTransferHolder) holder).setActionText(R.string.knight_group_remove);
                } else {
                    ((KnightGroupSetDeputyColonelTopViewHolder) holder).bindData("",
                            StringUtilsLite.getString(R.string.knight_group_remove_header_desc));
                }
            }
        };
        // The adapter is returned and also kept in the adapter field.
        return adapter;
    }

    @Override
    protected RecyclerListViewWrapper.RefreshListener<KnightGroupMemberListBean.MemberList, KnightGroupMemberListBean.MemberList> createLoader() {
        // clubId is already read at this point, since onCreate sets it before calling
        // createLoader.
        return new KnightGroupMemberManageListDataLoader(clubId);
    }

    @Override
    public void onMemberAction(KnightGroupMember member) {
        // the header row and this member: nobody is left after this one
        removingLast = adapter.getDataCount() <= 2;
        // Example: a header and two members give a count of 3, so removingLast is false and
        // success only reloads. At a count of 2 it is true.
        NetManagerUtils.removeMember(clubId, member.uid, actionListener());
    }

    @Override
    protected void onActionDone() {
        // The last member is gone, so there is nothing left to list.
        if (removingLast) {
            // The event is posted before finish. actionListener has already recorded RESULT_OK, so
            // the opener still receives it.
            EventBusManager.getInstance().getEventBus().post(new RemoveLastMemberBean());
            finish();
        } else {
            // For any other member, the base refresh runs.
            super.onActionDone();
        }
    }
}
