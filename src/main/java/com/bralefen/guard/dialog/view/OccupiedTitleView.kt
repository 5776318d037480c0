package com.bralefen.guard.dialog.view

import android.content.Context
import android.widget.TextView
import com.bralefen.guard.model.OccupiedUserBean

/** A section title of the expedition list (this room's expeditions, other rooms'): the row's nickname. */
class OccupiedTitleView(context: Context) : TextView(context) {

    init {
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad / 2)
        textSize = 14f
    }

    fun setData(bean: OccupiedUserBean?) {
        text = bean?.nickname ?: ""
    }
}
