package com.bralefen.video.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.feed.BaseFocusFeed;

/**
 * A screen that opens the comment panel of a feed shown in one of its lists: the list scrolls the
 * feed's cell above the panel while it is open. feedRequestPath names the list the feed came from.
 */
public interface FeedCommentHelper {
    void showFeedComment(BaseFocusFeed feed, int position, RecyclerView recyclerView, LinearLayoutManager layoutManager,
                         String feedRequestPath);
}
