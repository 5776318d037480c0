/*
 * Feeds a refreshable list of members under a single header row that shows only a description.
 * bindHeader replaces the list with a blank placeholder followed by the first page, so the
 * memberItems index equals the adapter position and index 0 sits under the header. addData appends
 * later pages. Each member row is bound with its first, last or middle position and the current
 * list size, which includes the placeholder.
 */
package com.bralefen.knightgroup.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.bean.KnightGroupMember;
import com.bralefen.knightgroup.bean.KnightGroupMemberListBean;
import com.bralefen.knightgroup.viewholder.KnightGroupSetDeputyColonelTopViewHolder;
import com.bralefen.knightgroup.viewholder.KnightGroupTransferHolder;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.utils.StringUtilsLite;

import java.util.ArrayList;
import java.util.List;

public class KnightGroupTransferAdapter extends RecyclerListViewWrapper.RefreshAdapter<KnightGroupMemberListBean.MemberList, KnightGroupMemberListBean.MemberList> {
    protected static int VIEW_TYPE_TOP = 1000;
    protected static int VIEW_TYPE_MEMBER = 1010;
    /**
     * Index 0 is a placeholder standing for the header row whenever the list is not empty.
     */
    List<KnightGroupMember> memberItems = new ArrayList<KnightGroupMember>();

    public KnightGroupTransferAdapter(AdapterLoadingView.Listener listener, Context context) {
        super(listener, context);
    }

    @Override
    protected void addData(KnightGroupMemberListBean.MemberList models) {
        if (models != null && models.list != null && models.list.size() > 0) {
            // New rows go after all existing ones; with 11 entries, a page of 10 is inserted at
            // positions 11 to 20.
            int start = getDataCount();

            memberItems.addAll(models.list);
            notifyItemRangeInserted(start, models.list.size());
        }
    }

    @Override
    protected void bindHeader(KnightGroupMemberListBean.MemberList models) {
        memberItems.clear();
        // A null or empty first page leaves the list empty, so no header row is shown.
        if (models != null && models.list != null && models.list.size() > 0) {
            memberItems.add(new KnightGroupMember());
            memberItems.addAll(models.list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return memberItems.size();
    }

    @Override
    public int getDataViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_TOP;
        }
        return VIEW_TYPE_MEMBER;
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        // 1: first row, 2: last row, 0: any other row
        int cellPosition = 0;
        // With 3 members (4 entries), position 1 is first, 3 is last and 2 is middle. A single
        // member is marked first, because that test runs first.
        if (position == 1) {
            cellPosition = 1;
        } else if (position == memberItems.size() - 1) {
            cellPosition = 2;
        }

        if (position == 0) {
            // The header gets an empty title and only the description.
            String title = "";
            String desc = StringUtilsLite.getString(R.string.knight_group_transfer_header_desc);
            ((KnightGroupSetDeputyColonelTopViewHolder) holder).bindData(title, desc);
        } else if (position > 0) {
            ((KnightGroupTransferHolder) holder).bindData(memberItems.get(position), cellPosition, memberItems.size());
        }
    }

    @Override
    protected void onBindLoadingView(AdapterLoadingView loadingView, boolean loadAllFinish, boolean loadError) {
        loadingView.setText(StringUtilsLite.getString(R.string.knight_group_loading_text));
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int dataType) {
        FeedViewHolder holder = null;
        // Only VIEW_TYPE_TOP, returned for position 0, gets the header holder.
        if (dataType == VIEW_TYPE_TOP) {
            holder = KnightGroupSetDeputyColonelTopViewHolder.create(parent);
        } else {
            holder = KnightGroupTransferHolder.create(parent);
        }
        return holder;
    }
}
