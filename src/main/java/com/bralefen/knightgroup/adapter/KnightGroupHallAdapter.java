/*
 * Turns a list of hall sections into rows of three view types, chosen per position from each
 * section's class. The view type picks which holder createDataViewHolder builds, and
 * bindDataViewHolder binds only when the holder and the section agree. bindHeader replaces the
 * whole list, while addData appends and reports only the inserted range. No page changes loadable,
 * so load-more stays whatever the host set through setLoadMoreEnabled.
 */
package com.bralefen.knightgroup.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bralefen.knightgroup.bean.GroupHallBase;
import com.bralefen.knightgroup.bean.GroupHallBefall;
import com.bralefen.knightgroup.bean.GroupHallNews;
import com.bralefen.knightgroup.bean.GroupHallRank;
import com.bralefen.knightgroup.viewholder.GroupHallBefallHolder;
import com.bralefen.knightgroup.viewholder.GroupHallHotNewsHolder;
import com.bralefen.knightgroup.viewholder.GroupHallRankHolder;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The knight group hall: one row per section (hot news, the top three, befalls), each bound by its
 * holder. The live id, when the hall is opened from a room, goes to the holders as their source.
 */
public class KnightGroupHallAdapter extends RecyclerListViewWrapper.RefreshAdapter<List<GroupHallBase>, List<GroupHallBase>> {

    /**
     * The view types start at 1. Any section that is neither news nor rank maps to TYPE_BEFALL.
     */
    private static final int TYPE_NEWS = 1;
    private static final int TYPE_RANK = 2;
    private static final int TYPE_BEFALL = 3;

    private final List<GroupHallBase> sections = new ArrayList<>();
    /**
     * Passed to every holder when it is created, so all holders from this adapter share one
     * source.
     */
    private final String liveId;

    public KnightGroupHallAdapter(AdapterLoadingView.Listener listener, Context context, String liveId) {
        super(listener, context);
        this.liveId = liveId;
    }

    /** Whether the footer offers to load more. */
    public void setLoadMoreEnabled(boolean enabled) {
        loadable = enabled;
    }

    @Override
    protected void bindHeader(List<GroupHallBase> header) {
        sections.clear();
        // The header's elements are copied into sections, so later adds or removals on the
        // caller's list do not change the rows.
        sections.addAll(header);
        notifyDataSetChanged();
    }

    @Override
    protected void addData(List<GroupHallBase> more) {
        // start is the old size; for example, with 3 sections and 2 new ones, the insert covers
        // positions 3 and 4.
        int start = sections.size();
        sections.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        GroupHallBase section = sections.get(position);
        // Both sides are checked before each cast, so a holder and section that don't match leave
        // the row unbound instead of throwing ClassCastException.
        if (holder instanceof GroupHallHotNewsHolder && section instanceof GroupHallNews) {
            ((GroupHallHotNewsHolder) holder).bindNews((GroupHallNews) section);
        } else if (holder instanceof GroupHallRankHolder && section instanceof GroupHallRank) {
            ((GroupHallRankHolder) holder).bindRank((GroupHallRank) section);
        } else if (holder instanceof GroupHallBefallHolder && section instanceof GroupHallBefall) {
            ((GroupHallBefallHolder) holder).bindBefall((GroupHallBefall) section);
        }
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NEWS:
                return GroupHallHotNewsHolder.create(parent, liveId);
            case TYPE_RANK:
                return GroupHallRankHolder.create(parent, liveId);
            // The default branch also covers TYPE_BEFALL itself, so any other view type still gets
            // a befall holder.
            default:
                return GroupHallBefallHolder.create(parent, liveId);
        }
    }

    @Override
    public int getDataCount() {
        return sections.size();
    }

    @Override
    public int getDataViewType(int position) {
        GroupHallBase section = sections.get(position);
        if (section instanceof GroupHallNews) {
            return TYPE_NEWS;
        }
        if (section instanceof GroupHallRank) {
            return TYPE_RANK;
        }
        // Anything that is not news or rank, including a plain GroupHallBase, is drawn as a befall
        // section.
        return TYPE_BEFALL;
    }
}
