package com.bralefen.guard.dialog.view

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.bralefen.guard.model.OccupiedUserBean

/**
 * The row shown when a section has no expedition: current is true for this room's section (a
 * short row), false when no room has one (a taller row).
 */
class OccupiedEmptyView(context: Context, current: Boolean) : TextView(context) {

    init {
        gravity = Gravity.CENTER
        val pad = ((if (current) 16 else 48) * resources.displayMetrics.density).toInt()
        setPadding(0, pad, 0, pad)
    }

    fun setData(bean: OccupiedUserBean?) {
        text = bean?.nickname ?: ""
    }
}
