package com.bralefen.feeds.watched.repost

import com.bralefen.feeds.watched.GetWatchedFeedServiceImpl

/** The feeds the user forwarded, a page at a time. */
object GetRepostFeedServiceImpl : GetWatchedFeedServiceImpl("/feed/repostedFeeds")
