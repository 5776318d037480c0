package com.bralefen.staggeredfeed.sub.pk

import android.content.Context
import com.bralefen.bean.feed.BaseFeed

/**
 * What the app hands the PK feed at start: what a click on a PK live does (the feed, the context,
 * the source, the live id, its position, the tag, and the list state for loading more).
 */
object PKInjectHelper {
    var pkClickListener: ((BaseFeed, Context, String, String, Int, String, PKUseCaseParams?) -> Unit)? = null
}
