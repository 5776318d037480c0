package com.bralefen.staggeredfeed.sub.pk

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

/** The PK cells of a feed list. */
class PKFeedAdapter {

    /** A PK cell: two lives side by side; tjdots holds the statistics dot of each side. */
    class PKFeedViewHolder(itemView: View) : FeedViewHolder(itemView) {
        var tjdots: Array<String?>? = null
    }
}
