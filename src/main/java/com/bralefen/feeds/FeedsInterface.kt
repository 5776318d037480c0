package com.bralefen.feeds

import android.content.Context

/**
 * What the feeds module needs from the app and cannot reach itself; the app hands its
 * implementation to [InjectHelper] at start.
 */
interface FeedsInterface {
    /** A share menu for a feed, opened from the given page. */
    fun createContentShareMenu(context: Context, page: String): ContentShareMenu
}
