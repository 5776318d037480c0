package com.bralefen.main.feed.linear;

import android.content.Context;
import android.view.ViewGroup;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.TitleFeed;
import com.bralefen.feeds.FeedsAdapterUtils;
import com.bralefen.feeds.LinearFeedListener;
import com.bralefen.feeds.LinearFeedListenerWrapper;
import com.bralefen.feeds.LinearFeedState;
import com.bralefen.feeds.LinearShowConfig;
import com.bralefen.main.feed.FeedViewHolder;

/**
 * The linear feed rows for lists whose page hands one LinearFeedListener (the nearby lists, a
 * dynamic's detail, search): the row kind of a feed, a new row of a kind with that listener behind
 * each of its taps, and a feed bound to a row, as FeedsAdapterUtils does them.
 */
public final class AdapterUtils {

    private AdapterUtils() {
    }

    /**
     * The row kind of the feed, as FeedsAdapterUtils gives it (7: no row for it); a heading
     * (TitleFeed) is kind -2, which the lists that hold one make as LinearTitleView.
     */
    public static int getViewType(BaseFeed feed) {
        if (feed instanceof TitleFeed) {
            return -2;
        }
        return FeedsAdapterUtils.getViewType(feed);
    }

    public static int getItemViewType(BaseFeed feed) {
        return getViewType(feed);
    }

    /** A new row of the kind, or null when the kind has no row. */
    public static FeedViewHolder createViewHolder(Context context, ViewGroup parent, int viewType, LinearFeedListener listener) {
        LinearFeedListenerRows rows = listener == null ? null : new LinearFeedListenerRows(listener);
        LinearFeedListenerWrapper wrapper = rows == null ? null
                : new LinearFeedListenerWrapper(rows, rows, rows, rows, rows, rows, rows, rows, rows, rows);
        return FeedsAdapterUtils.INSTANCE.createViewHolder(context, parent, viewType, wrapper);
    }

    public static FeedViewHolder onCreateDataViewHolder(Context context, ViewGroup parent, int viewType, LinearFeedListener listener) {
        return createViewHolder(context, parent, viewType, listener);
    }

    /** Shows the feed in the row; false when the row is of another kind. */
    public static boolean bindFeedViewHolder(BaseFeed feed, FeedViewHolder holder, int position, LinearFeedState state, LinearShowConfig config) {
        return FeedsAdapterUtils.bindFocusFeed(feed, holder, position, state, config);
    }

    public static boolean bindFeed(BaseFeed feed, FeedViewHolder holder, int position, LinearFeedState state, LinearShowConfig config) {
        return bindFeedViewHolder(feed, holder, position, state, config);
    }

    public static boolean bindViewHolder(BaseFeed feed, FeedViewHolder holder, LinearFeedState state, LinearShowConfig config) {
        return bindFeedViewHolder(feed, holder, holder.getAdapterPosition(), state, config);
    }
}
