/*
 * Binds a section title view that spans every column of the staggered list, with a white
 * background and a top padding that depends on the title's position.
 */
package com.bralefen.staggeredfeed

import android.graphics.Color

import com.bralefen.feed.stagged.StaggeredSectionTitleView
import com.bralefen.utils.DisplayUtils

/**
 * 用于显示Feed的分组标题
 */
class StaggeredSectionTitleViewHolder(
    private val titleView: StaggeredSectionTitleView
) : AbstractStaggeredViewHolder(titleView) {

    private val smallPadding = DisplayUtils.dip2px(5f)

    private val largePadding = DisplayUtils.dip2px(10f)

    init {
        titleView.setBackgroundColor(Color.WHITE)
    }

    fun bind(sectionTitle: SectionTitle, isFirst: Boolean) {
        // The first section gets 5dp of top padding and later ones get 10dp.
        val padding: Int = if (isFirst) smallPadding else largePadding
        titleView.channelNameView.setPadding(0, padding, 0, 0)
        titleView.setTitle(sectionTitle.title, sectionTitle.hasMore)
        setFullSpan(titleView)
    }

    override fun bindItem() {

    }


}
