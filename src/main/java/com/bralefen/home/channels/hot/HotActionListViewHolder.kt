/*
 * Binds a row of action icons by handing each icon's image and link to the shared action list
 * holder.
 */
package com.bralefen.home.channels.hot

import android.view.View
import com.bralefen.home.R
import com.bralefen.home.channels.hot.actionlist.ActionListViewHolder
import com.bralefen.home.channels.hot.actionlist.actionListViewHolder

/** Shows a HotActionList; a tap opens the icon's page (ActionListViewHolder). */
class HotActionListViewHolder(view: View) : HotViewHolder(view) {
    private val actionHolder = actionListViewHolder(view)

    override fun bind(item: HotItem) {
        // An item of any other type is ignored, so the icons already shown stay as they were.
        if (item !is HotActionList) return
        // A missing image or link is passed on as an empty string.
        actionHolder.bindItems(item.icons.map { ActionListViewHolder.ActionItem(it.icon ?: "", it.url ?: "") })
    }

    companion object {
        val layoutId = R.layout.hot_action_list_start
    }
}
