package com.bralefen.detail.refactor.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The row of entries at the top of a live room's "more" menu (private message, link, settings,
 * ...): each shows its icon, its name, a red dot for a tip and the unread count; disabled entries
 * are dimmed and do not react.
 */
class WatchTopMoreMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {

    /** One entry; type is the code the menu dispatches on. */
    class WatchTopMoreItemModel(var type: Int, var iconRes: Int, var name: String?, var tip: Boolean) {
        var counts = 0
        var isDisable = false
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, data: WatchTopMoreItemModel?)
    }

    private var listener: OnItemClickListener? = null
    /** The menu's own list: entries it adds or removes show at the next refresh. */
    private var items: List<WatchTopMoreItemModel> = emptyList()

    init {
        orientation = HORIZONTAL
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setItems(list: List<WatchTopMoreItemModel>?) {
        items = list ?: emptyList()
        refresh()
    }

    /** Draws the entries again after their models changed. */
    fun refresh() {
        removeAllViews()
        val density = resources.displayMetrics.density
        for (item in items) {
            val cell = LinearLayout(context)
            cell.orientation = VERTICAL
            cell.gravity = Gravity.CENTER_HORIZONTAL
            val iconFrame = FrameLayout(context)
            val icon = ImageView(context)
            if (item.iconRes != 0) {
                icon.setImageResource(item.iconRes)
            }
            val size = (40 * density).toInt()
            iconFrame.addView(icon, FrameLayout.LayoutParams(size, size))
            val badge = TextView(context)
            badge.textSize = 9f
            badge.setTextColor(0xFFFFFFFF.toInt())
            badge.setBackgroundColor(0xFFFF3B30.toInt())
            when {
                item.counts > 0 -> badge.text = if (item.counts > 99) "99+" else item.counts.toString()
                item.tip -> badge.text = ""
                else -> badge.visibility = View.GONE
            }
            iconFrame.addView(badge, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.TOP))
            cell.addView(iconFrame)
            val name = TextView(context)
            name.text = item.name
            name.gravity = Gravity.CENTER
            cell.addView(name)
            cell.alpha = if (item.isDisable) 0.4f else 1f
            cell.setOnClickListener { v ->
                if (!item.isDisable) {
                    listener?.onItemClick(v, item)
                }
            }
            addView(cell, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun destroy() {
        listener = null
        items = emptyList()
        removeAllViews()
    }
}
