package com.bralefen.feeds.watched.voted

import com.bralefen.feeds.watched.GetWatchedFeedServiceImpl

/** The votes the user took part in, a page at a time. */
object VotedFeedService : GetWatchedFeedServiceImpl("/vote/votedFeeds")
