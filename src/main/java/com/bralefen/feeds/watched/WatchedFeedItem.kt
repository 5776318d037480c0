package com.bralefen.feeds.watched

import com.bralefen.feeds.IGetFeed
import com.bralefen.feeds.LinearFeed

/** An item of the watched (liked, reposted, voted) feed lists; CommonFeed is the feed row. */
abstract class WatchedFeedItem(override val linearFeed: LinearFeed?) : IGetFeed
