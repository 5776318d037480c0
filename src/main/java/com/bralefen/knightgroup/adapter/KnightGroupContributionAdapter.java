package com.bralefen.knightgroup.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.bean.KnightGroupClubInfoBean;
import com.bralefen.knightgroup.bean.KnightGroupContribtionBean;
import com.bralefen.knightgroup.bean.KnightGroupMember;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A knight group's members ranked by what they gave in the chosen period: rank, name, level and
 * score, one row each. The group's info of each loaded page goes to the DataListener (the page's
 * member count line).
 */
public class KnightGroupContributionAdapter extends RecyclerListViewWrapper.RefreshAdapter<KnightGroupContribtionBean, KnightGroupContribtionBean> {

    public interface DataListener {
        void onClubInfoLoaded(KnightGroupClubInfoBean clubInfo);
    }

    private final List<KnightGroupMember> members = new ArrayList<>();
    private final Context context;
    private final DataListener dataListener;
    private boolean loadMoreEnabled = true;

    /** source: where the list was opened from (kept for the rows' taps; none in this page). */
    public KnightGroupContributionAdapter(AdapterLoadingView.Listener listener, Context context, String source, DataListener dataListener) {
        super(listener, context);
        this.context = context;
        this.dataListener = dataListener;
    }

    /** With load-more off the list is one page and shows no loading footer. */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        loadable = enabled;
    }

    @Override
    protected void bindHeader(KnightGroupContribtionBean header) {
        members.clear();
        addData(header);
        if (dataListener != null && header != null) {
            dataListener.onClubInfoLoaded(header.clubInfo);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void addData(KnightGroupContribtionBean page) {
        if (page != null && page.list != null) {
            members.addAll(page.list);
            loadable = loadMoreEnabled && page.more;
            notifyDataSetChanged();
        }
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        KnightGroupMember member = members.get(position);
        String name = member.userInfo != null ? member.userInfo.nickname : String.valueOf(member.uid);
        ((TextView) holder.itemView).setText(context.getString(R.string.knight_group_contribution_row,
                position + 1, name, member.memberLevel, member.memberScore));
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setPadding(40, 30, 40, 30);
        return new FeedViewHolder(row);
    }

    @Override
    public int getDataCount() {
        return members.size();
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }
}
