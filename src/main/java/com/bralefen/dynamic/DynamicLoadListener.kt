package com.bralefen.dynamic

/**
 * Callbacks for retrying, refreshing and loading more of a dynamic's detail.
 */
interface DynamicLoadListener {
    fun onRetry()
    fun onRefresh()
    fun onLoadMore()
}
