package com.bralefen.feeds

import android.content.Context
import android.view.View

/**
 * Singleton that builds share menus and forwards at-person span clicks to OnClickSpanImpl.
 */
object FeedsInterfaceImpl:FeedsInterface, AtPersonClickable.OnClickSpan {
    private val onClickSpanImpl = OnClickSpanImpl
    override fun createContentShareMenu(context: Context, page: String): ContentShareMenu {
        // Each call creates a new share menu for the given context and page.
        return ContentShareMenuWrapper(com.bralefen.share.ContentShareMenu(context, page))
    }
    override fun onClick(view: View?, span: AtPersonClickable.AtPersonClickSpan?) {
        onClickSpanImpl.onClick(view, span)
    }
}
