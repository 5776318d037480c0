package com.bralefen.dynamic

/**
 * Callbacks for retrying, refreshing and loading more of a dynamic's detail, and what its loading
 * came to: the post loaded, gone (deleted or hidden), empty, or the load failed.
 */
interface DynamicLoadListener {
    fun onRetry()
    fun onRefresh()
    fun onLoadMore()
    fun onFeedLoaded()
    fun onFeedUnavailable()
    fun onFeedEmpty()
    fun onLoadFailed()
}
