package com.bralefen.feeds

import android.view.View
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFocusFeed

/** The share menu of a feed, as the feeds module sees it. */
interface ContentShareMenu {
    /** Shows the menu anchored at the view. */
    fun showMenu(view: View)

    /**
     * Shares the feed to the channel named by shareFlag; directly skips the menu. False when the
     * share could not be prepared.
     */
    fun share(
        shareFlag: Int,
        feed: BaseFocusFeed,
        uid: String,
        nickName: String,
        auchorBean: AuchorBean,
        directly: Boolean
    ): Boolean
}
