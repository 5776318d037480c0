/*
 * Carries the hot-feed params, more flag and live id that GuessLikeLoadMore starts from. Equality
 * and hash use all three values.
 */
package com.bralefen.detail

import com.bralefen.home.channels.hot.HotFeedParams

class GuessLikeParams(val hotFeedParams: HotFeedParams, val more: Boolean, val liveId: String) : WatchesListLoadMoreParams(more) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The type is checked first, so a base-class instance or another subclass with the same
        // more flag is never equal.
        return (other is GuessLikeParams) && hotFeedParams == other.hotFeedParams
                && more == other.more
                && liveId == other.liveId
    }

    override fun hashCode(): Int {
        var result = hotFeedParams.hashCode()
        result = 31 * result + (if (more) 1 else 0)
        result = 31 * result + liveId.hashCode()
        return result
    }

    override fun toString(): String {
        return "GuessLikeParams(hotFeedParams=$hotFeedParams, more=$more, liveId=$liveId)"
    }

}
