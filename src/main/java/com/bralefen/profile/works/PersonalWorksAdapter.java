/*
 * Shows a grid of square covers from a feed list that the adapter keeps itself. The wrapper's
 * RefreshAdapter calls bindHeader with a refresh's feeds and addData with each later page, then
 * binds and counts the cells through the data methods. Adapter positions from 0 to the feed count
 * minus one are covers. SpanLookup gives the full row to the position getItemCount() - 1.
 */
package com.bralefen.profile.works;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.AdapterLoadingView;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The works grid of a profile: one square cover per feed, and the loading footer across the row.
 * A refresh (header) replaces the feeds, a further page is appended.
 */
public class PersonalWorksAdapter extends RecyclerListViewWrapper.RefreshAdapter<List<BaseFeed>, List<BaseFeed>> {

    private final List<BaseFeed> feeds = new ArrayList<>();
    private final PersonalWorkListener listener;

    public PersonalWorksAdapter(AdapterLoadingView.Listener loadingListener, Context context, PersonalWorkListener listener) {
        super(loadingListener, context);
        this.listener = listener;
    }

    /**
     * This hands back the list itself, not a copy, so a caller that changes it does so without any
     * notify call.
     */
    public List<BaseFeed> getFeeds() {
        return feeds;
    }

    /** Removes the feed with the same relateid; true when the grid held it. */
    public boolean removeFeed(BaseFocusFeed feed) {
        if (feed == null) {
            return false;
        }
        // The search is a linear scan that stops at the first match, so if relateids repeat only
        // one feed is removed. An argument whose relateid is null matches nothing.
        for (int i = 0; i < feeds.size(); i++) {
            if (feed.relateid != null && feed.relateid.equals(feeds.get(i).relateid)) {
                feeds.remove(i);
                // The whole grid is rebound here, instead of one notifyItemRemoved call.
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void bindHeader(List<BaseFeed> header) {
        // A refresh replaces the feeds rather than adding to them, so the grid starts again from
        // the server's first page.
        feeds.clear();
        feeds.addAll(header);
        notifyDataSetChanged();
    }

    @Override
    protected void addData(List<BaseFeed> list) {
        // The old size is read before appending, so the inserted range starts at the first new
        // feed. For example, 30 feeds followed by a page of 30 calls notifyItemRangeInserted(30,
        // 30).
        int start = feeds.size();
        feeds.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        final BaseFeed feed = feeds.get(position);
        // This cast holds because createDataViewHolder always makes the item view a
        // SimpleDraweeView.
        SimpleDraweeView cover = (SimpleDraweeView) holder.itemView;
        if (feed instanceof BaseFocusFeed) {
            // Only a BaseFocusFeed has a cover image to load.
            FrescoImageLoader.getInstance().loadImage(cover, ((BaseFocusFeed) feed).image, "personal_works");
        }
        // Only videos open from the grid.
        cover.setOnClickListener(feed instanceof VideoFeed && listener != null
                ? v -> listener.onVideoClick((VideoFeed) feed, v) : null);
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        SimpleDraweeView cover = new SimpleDraweeView(context);
        cover.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The width fills the cell's column and an aspect ratio of 1 sets the height to match, so
        // every cover is square.
        cover.setAspectRatio(1f);
        return new FeedViewHolder(cover);
    }

    @Override
    public int getDataCount() {
        return feeds.size();
    }

    @Override
    public int getDataViewType(int position) {
        // Every cover uses the one view type that createDataViewHolder builds.
        return 0;
    }

    /** One column per cover; the loading footer takes the whole row. */
    public class SpanLookup extends GridLayoutManager.SpanSizeLookup {
        private final int spanCount;

        public SpanLookup(int spanCount) {
            this.spanCount = spanCount;
        }

        @Override
        public int getSpanSize(int position) {
            // With 7 items and a span count of 3, positions 0 to 5 take one column each and
            // position 6 takes all 3.
            return position == getItemCount() - 1 ? spanCount : 1;
        }
    }
}
