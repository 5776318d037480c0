/*
 * Wraps a LinearDividerTitleView in a view holder: create builds the view from the parent's
 * context, and bindFeed writes the divider feed's title into it.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.view.View
import android.view.ViewGroup
import com.bralefen.feeds.title.LinearDividerTitleView

class DividerHolder(private val rootView: View) : FocusRoomViewHolder(rootView) {
    fun bindFeed(dividerFeed: SealedFocusRoomItemFeed.DividerItemFeed) {
        (rootView as? LinearDividerTitleView)?.bindFeed(dividerFeed.getTitle())
    }

    companion object {
        fun create(parent: ViewGroup): DividerHolder {
            val context = parent.context
            val rootView = LinearDividerTitleView(context)
            return DividerHolder(rootView)
        }
    }

}
