/*
 * Adapts the share module's ContentShareMenu to the feeds module's ContentShareMenu interface.
 * Both showing the menu and sharing a feed are passed straight to the wrapped menu, with the
 * wrapped menu's result returned.
 */
package com.bralefen.feeds

import android.view.View
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFocusFeed

class ContentShareMenuWrapper(private val menu: com.bralefen.share.ContentShareMenu) : ContentShareMenu {
    override fun showMenu(view: View) {
        menu.showAt(view)
    }

    override fun share(
        shareFlag: Int,
        feed: BaseFocusFeed,
        uid: String,
        nickName: String,
        auchorBean: AuchorBean,
        directly: Boolean
    ): Boolean {
        return menu.prepareShareWithFlag(shareFlag, feed, uid, nickName, auchorBean, directly)
    }
}
