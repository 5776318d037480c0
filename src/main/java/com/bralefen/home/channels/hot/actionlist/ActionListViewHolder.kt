/*
 * Binds a list of image-and-link items to the drawee views found under a root view by a shared
 * content-description tag, and handles clicks on them. The init block collects the views once and
 * wires listeners that read the current items at click time, so bindItems can be called again
 * without rewiring. A click logs an event and then asks the Action; only when it returns false is
 * the target opened as an inner H5 page.
 */
package com.bralefen.home.channels.hot.actionlist

import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.home.R
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.JumpUtils.H5Inner

class ActionListViewHolder(
        private val rootView: View,
        val action: Action
) {
    private val itemViews: List<SimpleDraweeView>

    private var items: List<ActionItem> = emptyList()

    interface Action {
        fun onItemClick(position: Int, item: ActionItem, view: View): Boolean
    }

    init {
        val dcsDescription = rootView.context.resources.getString(R.string.home_hot_action_item_tag)
        // Item views are found by their content description tag
        val allViews = ArrayList<View>().apply {
            rootView.findViewsWithText(this, dcsDescription, 2)
        }.filterIsInstance(SimpleDraweeView::class.java)

        allViews.forEachIndexed { i, view ->
            view.setOnClickListener {
                // Local snapshot, so one click uses a single list even if bindItems swaps it.
                val items = items
                val n = items.size
                // Views without a bound item ignore clicks, e.g. with four views and three items,
                // view index 3 does nothing.
                if (i in 0 until n) {
                    val item = items[i]
                    val targetUrl = item.target
                    val s: HashMap<String, String> = HashMap()
                    s["position"] = i.toString()
                    s["URL"] = targetUrl
                    EventAgentWrapper.onEvent(view.context, "action_bar_click", s)
                    if (!action.onItemClick(i, items[i], view)) {
                        H5Inner.create(targetUrl).start(view.context)
                    }
                }
            }
        }
        itemViews = allViews
    }

    fun bindItems(items: List<ActionItem>) {
        val itemViewSize = itemViews.size
        val itemSize = items.size
        // Caps the items at the view count, e.g. five items and three views binds only the first
        // three.
        val remainItems = items.take(itemViewSize)
        itemViews.forEachIndexed { i, _ ->
            val simpleDraweeView = itemViews[i]
            // True for the taken items; views past the item count are hidden so no previous
            // image stays visible.
            if (i < itemSize) {
                simpleDraweeView.visibility = View.VISIBLE
                FrescoImageLoader.getInstance().loadImage(simpleDraweeView, remainItems[i].image, "feed")
            } else {
                simpleDraweeView.visibility = View.INVISIBLE
            }
        }
        // The stored list is the capped one, so a click's view index always matches an item index.
        this.items = remainItems
    }

    class Builder(private val view: View) {

        /**
         * Defaults to false, so unless replaced every click falls through to opening the URL.
         */
        var onItemClick: (Int, ActionItem, View) -> Boolean = { _, _, _ ->
            false
        }

        fun build(): ActionListViewHolder {
            return ActionListViewHolder(view, object : Action {
                override fun onItemClick(position: Int, item: ActionItem, view: View): Boolean {
                    return this@Builder.onItemClick(position, item, view)
                }
            })
        }
    }

    data class ActionItem(
            val image: String,
            val target: String)
}
