package com.bralefen.main.feed.stagged;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.stagged.component.FeedGridView;

import com.bralefen.bean.feed.BaseFeed;

/** Feed helpers of the staggered (grid) lists. */
public class AdapterUtils {

    /** The cell type of a feed with no grid cell. */
    public static final int TYPE_NONE = 7;

    /**
     * The grid cell type of a feed, numbered as the linear feed's view types: live 0, replay 1,
     * image 2, video 3; anything else TYPE_NONE.
     */
    public static int getFeedType(BaseFeed feed) {
        if (feed == null) {
            return TYPE_NONE;
        }
        switch (feed.type) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            default:
                return TYPE_NONE;
        }
    }

    /** The holder of a grid cell: a FeedGridView (the screen handles its taps). */
    public static FeedViewHolder createViewHolder(int viewType, StaggeredViewListener listener, Context context, ViewGroup parent) {
        FeedGridView cell = new FeedGridView(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FeedViewHolder(cell);
    }

    /** Shows the feed in a cell made by createViewHolder. */
    public static void bindFeed(int viewType, View view, BaseFocusFeed feed, FeedGridView.ShowConfig config) {
        if (view instanceof FeedGridView) {
            ((FeedGridView) view).setFeed(feed, config == null || config.showAuthor);
        }
    }
}
