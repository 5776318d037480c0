package com.bralefen.staggeredfeed.sub.pk

import com.bralefen.bean.feed.BaseFeed

/** An item of the PK feed: the PK live it shows, if any (a banner card holds none). */
open class PKItem(val feed: BaseFeed?)
