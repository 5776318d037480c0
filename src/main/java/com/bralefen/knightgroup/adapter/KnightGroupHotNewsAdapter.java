/*
 * Holds the news items of every loaded page in one list. bindHeader replaces the list and addData
 * appends to it, and each takes the page's more flag as whether the footer may load again. Each
 * row is a KnightHotNewView built with the live id and refilled with the news item at its
 * position.
 */
package com.bralefen.knightgroup.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bralefen.knightgroup.bean.KnightNews;
import com.bralefen.knightgroup.bean.KnightNewsInfo;
import com.bralefen.knightgroup.view.KnightHotNewView;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The knight groups' hot news, one row per news item. The live id, when the list is opened from a
 * room, goes to each row as its source.
 */
public class KnightGroupHotNewsAdapter extends RecyclerListViewWrapper.RefreshAdapter<KnightNewsInfo, KnightNewsInfo> {

    private final List<KnightNews> news = new ArrayList<>();
    private final String liveId;

    public KnightGroupHotNewsAdapter(AdapterLoadingView.Listener listener, Context context, String liveId) {
        super(listener, context);
        this.liveId = liveId;
    }

    @Override
    protected void bindHeader(KnightNewsInfo header) {
        news.clear();
        if (header != null && header.list != null) {
            news.addAll(header.list);
        }
        // A null first page clears the rows and turns load-more off.
        loadable = header != null && header.more;
        notifyDataSetChanged();
    }

    @Override
    protected void addData(KnightNewsInfo more) {
        // A null page or list changes nothing, so loadable keeps its last value.
        if (more == null || more.list == null) {
            return;
        }
        int start = news.size();
        news.addAll(more.list);
        loadable = more.more;
        // Only the new range is reported; for example, 10 rows plus a page of 10 inserts positions
        // 10 to 19.
        notifyItemRangeInserted(start, more.list.size());
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        ((KnightHotNewView) holder.itemView).bindNews(news.get(position));
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        KnightHotNewView view = new KnightHotNewView(parent.getContext());
        // The live id is set once at creation; binding changes only the news item.
        view.setLiveId(liveId);
        return new FeedViewHolder(view);
    }

    @Override
    public int getDataCount() {
        return news.size();
    }

    /** Every row is a news row. */
    @Override
    public int getDataViewType(int position) {
        return 0;
    }
}
