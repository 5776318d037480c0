/*
 * Binds headline items to the headline view, and ignores items of any other type. It also keeps an
 * expanded flag that only setExpanded changes.
 */
package com.bralefen.home.channels.hot

import com.bralefen.main.headline.HeadLineView

/**
 * 热门——头条ViewHolder
 */
class HotHeadLineViewHolder(private val headLineView: HeadLineView): HotViewHolder(headLineView) {

    private var expanded = false

    override fun bind(item: HotItem) {
        if (item is HotHeadLine) {
            headLineView.setHeadLines(item.headLines)
        }
    }

    fun refreshView() {
        headLineView.refresh()
    }

    fun isExpanded(): Boolean {
        return expanded
    }

    fun setExpanded(expand: Boolean) {
        expanded = expand
    }
}
