/*
 * Pairs a feed with its optional display state and show config as one list item. Two items are
 * equal only when all three parts are equal.
 */
package com.bralefen.feeds

import com.bralefen.bean.feed.BaseFeed

/**
 * feedState can be reassigned and feeds hashCode, so an item must not change state while it is a
 * key in a hash-based set or map.
 */
class LinearFeed (val feed:BaseFeed,var feedState:LinearFeedState?,val showConfig:LinearShowConfig?){
    fun getBaseFeed():BaseFeed{
        return feed
    }

    /** The feed, under the property name that the Kotlin callers read. */
    val baseFeed: BaseFeed
        /**
         * The JvmName keeps this getter from clashing with getBaseFeed(), which would otherwise
         * have the same JVM signature.
         */
        @JvmName("baseFeedOf") get() = feed

    override fun equals(other: Any?): Boolean {
        return when{
            this === other -> true
            other is LinearFeed -> feed == other.feed && feedState == other.feedState && showConfig == other.showConfig
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = feed.hashCode()
        result = 31 * result + (feedState?.hashCode() ?: 0)
        result = 31 * result + (showConfig?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LinearFeed(feed=$feed, feedState=$feedState, showConfig=$showConfig)"
    }

}
