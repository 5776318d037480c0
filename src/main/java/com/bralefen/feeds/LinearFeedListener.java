package com.bralefen.feeds;

import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.RecommendUser;
import com.bralefen.bean.feed.BaseFocusFeed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One listener for every part of a linear feed row (header, cover, footer), so that a list can hand
 * the same object to each row whatever its feed type. Pages take LinearFeedListenerImpl, which
 * answers every call with the default action, and override the clicks they handle themselves.
 */
public interface LinearFeedListener {

    /** The row itself (or its text) was tapped. */
    void onFeedClick(BaseFocusFeed feed, View v);

    /** A replay collection item was tapped. */
    void onItemClick(BaseFocusFeed feed, View v);

    /** The "more" button of the row header. */
    void onMoreClick(BaseFocusFeed feed, View v);

    /** The author's avatar or name. */
    void onAuthorClick(BaseFocusFeed feed, AuchorBean author, View v);

    /** The greeting button next to the author. */
    void onSayHiClick(BaseFocusFeed feed, View v);

    /** The comment button; position is the row's adapter position. */
    void onCommentClick(BaseFocusFeed feed, View v, int position);

    /** The like button; returns whether the like was taken. */
    boolean onLikeClick(BaseFocusFeed feed, View v);

    /** A video cover was tapped; position is the row's adapter position. */
    void onVideoClick(BaseFocusFeed feed, View v, int position);

    /** A video started playing in the row. */
    void onVideoPlay(BaseFocusFeed feed, View v, int position);

    /** The play button of a voice feed; returns whether playing started. */
    boolean onPlayClick(BaseFocusFeed feed, View v);

    /** The action button of a feed (for instance a web dynamic's button). */
    void onFeedAction(@NotNull BaseFocusFeed feed, @Nullable View v);

    /** The follow button of a recommended user. */
    void onFollowClick(@NotNull RecommendUser user, @NotNull View v);

    /** A topic tag of the row. */
    void onTagClick(@Nullable String tag, @NotNull View v);
}
