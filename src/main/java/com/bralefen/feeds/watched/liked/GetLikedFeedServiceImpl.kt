package com.bralefen.feeds.watched.liked

import com.bralefen.feeds.watched.GetWatchedFeedServiceImpl

/** The feeds the user liked, a page at a time. */
object GetLikedFeedServiceImpl : GetWatchedFeedServiceImpl("/feed/likedFeeds")
