/*
 * Keeps its own list of BaseFeed items and renders each one as a FeedGridViewV2 cell in a
 * staggered grid, inside the paging frame of RefreshAdapter. resetFeeds fills the list from a
 * tab's initial info. bindHeader replaces it with this tab's list from a refreshed page, and
 * addData appends the next page's list; pageOf picks that list in both cases. The same list
 * answers position lookups for video playback, and the inner ItemDecoration spaces cells using the
 * data count to leave the footer alone.
 */
package com.bralefen.main.exploretag.video;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.feed.stagged.FeedGridViewClass;
import com.bralefen.feed.stagged.FeedGridViewV2;
import com.bralefen.main.exploretag.ExploreTagStaggeredAdapter;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;
import com.bralefen.main.exploretag.video.feed.VideoFeedInfo;
import com.bralefen.main.exploretag.video.feed.VideoFeedWithCard;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.component.VideoSchedulerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The two-column video grid of one video feed tab (VideoFeedFragment): a cell per feed with its
 * cover at the video's ratio, the author's name and the play count; a tap goes to the listener.
 * A refresh shows the page's list of this tab (by name), a further page is appended.
 */
public class ExploreVideoAdapter extends RecyclerListViewWrapper.RefreshAdapter<VideoFeedWithCard, VideoFeedData>
        implements VideoSchedulerManager.VideoSource {

    /**
     * The tab name that pageOf matches against VideoFeedInfo.name; an empty name never matches.
     */
    private final String name;
    private final List<BaseFeed> feeds = new ArrayList<>();
    private ExploreTagStaggeredAdapter.Listener listener;

    public ExploreVideoAdapter(RecyclerListViewWrapper wrapper, String name, Activity activity) {
        super(wrapper, activity);
        this.name = name;
    }

    public void setListener(ExploreTagStaggeredAdapter.Listener listener) {
        this.listener = listener;
    }

    /** Shows the feeds a tab came with, before anything is loaded. */
    public void resetFeeds(VideoFeedInfo info) {
        feeds.clear();
        if (info != null && info.data != null) {
            feeds.addAll(info.data);
        }
        notifyDataSetChanged();
    }

    public List<BaseFeed> getFeedList() {
        return feeds;
    }

    @Override
    protected void bindHeader(VideoFeedWithCard header) {
        // When pageOf finds no list, the feeds already shown are kept rather than cleared.
        VideoFeedInfo info = pageOf(header.data);
        if (info == null) {
            return;
        }
        feeds.clear();
        // A list that is found but has null data clears the grid.
        if (info.data != null) {
            feeds.addAll(info.data);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void addData(VideoFeedData data) {
        VideoFeedInfo info = pageOf(data);
        // A missing or empty page appends nothing and sends no notice; otherwise only the new
        // range is announced, e.g. 20 feeds shown plus 10 loaded inserts positions 20 to 29.
        if (info != null && info.data != null && !info.data.isEmpty()) {
            int start = feeds.size();
            feeds.addAll(info.data);
            notifyItemRangeInserted(start, info.data.size());
        }
    }

    /** This tab's list in a loaded page: the one named as the tab, else the plain feeds. */
    private VideoFeedInfo pageOf(VideoFeedData data) {
        if (data == null) {
            return null;
        }
        for (VideoFeedInfo info : data.getFeedInfos()) {
            // The first list whose name equals the tab name wins; with no match, or an empty tab
            // name, the page's plain feeds list is returned as it is.
            if (!TextUtils.isEmpty(name) && TextUtils.equals(name, info.name)) {
                return info;
            }
        }
        return data.feeds;
    }

    @Override
    public int getDataCount() {
        return feeds.size();
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }

    @Override
    public VideoFeed getVideoFeed(int position) {
        // Out-of-range positions, and feeds that aren't a VideoFeed, give null instead of an
        // exception.
        if (position < 0 || position >= feeds.size()) {
            return null;
        }
        BaseFeed feed = feeds.get(position);
        return feed instanceof VideoFeed ? (VideoFeed) feed : null;
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        FeedGridViewV2 cell = new FeedGridViewV2(context);
        // StaggeredGridLayoutManager.LayoutParams let ItemDecoration read the cell's real column
        // through getSpanIndex.
        cell.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FeedViewHolder(cell);
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        BaseFeed item = feeds.get(position);
        // Items that aren't a BaseFocusFeed, and holders whose view isn't the grid cell, are left
        // unbound and keep whatever they showed before.
        if (!(item instanceof BaseFocusFeed) || !(holder.itemView instanceof FeedGridViewV2)) {
            return;
        }
        final BaseFocusFeed feed = (BaseFocusFeed) item;
        // A missing image or author becomes an empty string; watches is shown as its plain number,
        // e.g. 1234 as "1234".
        String author = feed.author == null ? "" : feed.author.getVerifiedName();
        ((FeedGridViewV2) holder.itemView).bind(new FeedGridViewClass(
                feed.image == null ? "" : feed.image, null, "",
                String.valueOf(feed.watches), author == null ? "" : author,
                null, null, feed.relateid, feed.width, feed.height));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFeedClick(v, feed);
                }
            }
        });
    }

    /**
     * Spacing of the grid: marginBottom under every cell and between the columns (half on each
     * inner side), marginTop above the first row; the full-width loading footer gets none.
     */
    public class ItemDecoration extends RecyclerView.ItemDecoration {
        private final int marginBottom;
        private final int marginTop;
        private final int spanCount;

        public ItemDecoration(int marginBottom, int marginTop, int spanCount) {
            this.marginBottom = marginBottom;
            this.marginTop = marginTop;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // getChildAdapterPosition gives NO_POSITION (-1) for views being removed, and
            // positions at or past the data count belong to the footer; neither gets any offsets.
            if (position < 0 || position >= getDataCount()) {
                return;
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Staggered cells use their actual span, since a staggered grid need not place item n
            // in column n % spanCount; any other params fall back to that formula.
            int column = params instanceof StaggeredGridLayoutManager.LayoutParams
                    ? ((StaggeredGridLayoutManager.LayoutParams) params).getSpanIndex() : position % spanCount;
            int half = marginBottom / 2;
            // Outer edges get the full margin and inner edges get half on each side, so the gap
            // between columns equals the outer margin: with marginBottom 10 and two columns,
            // column 0 gets left 10 and right 5, and column 1 gets left 5 and right 10.
            outRect.left = column == 0 ? marginBottom : half;
            outRect.right = column == spanCount - 1 ? marginBottom : half;
            // Only the first spanCount positions get marginTop, e.g. positions 0 and 1 with two
            // columns.
            outRect.top = position < spanCount ? marginTop : 0;
            outRect.bottom = marginBottom;
        }
    }
}
