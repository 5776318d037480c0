package com.bralefen.feeds

/**
 * An item of a linear feed list that may carry a feed: the lists' diff (BaseFeedCallback), the
 * view models and the fragments read the feed through linearFeed; null for items without one.
 */
interface IGetFeed {
    val linearFeed: LinearFeed?
}

/** The item's feed, under the getter's name that the adapters call. */
fun IGetFeed.getLinearFeed(): LinearFeed? = linearFeed
