/*
 * Shows one dropped stone as a 40dp icon over a line of its name and count. The line is drawn in
 * the stone's own colour when that colour can be parsed, and in white otherwise.
 */
package com.bralefen.guard.dialog.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.resources.utils.Resource

/**
 * One stone dropped in a virtual PK: its icon over its name and count, the name in the stone's
 * colour when it has one.
 */
class VirtualResultShedView(context: Context) : LinearLayout(context) {

    private val iconView = SimpleDraweeView(context)

    private val nameView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        nameView.textSize = 11f
        addView(iconView, LayoutParams(Resource.dpToPx(40), Resource.dpToPx(40)))
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setStone(stone: VirtualPKInfo.Stone) {
        FrescoImageLoader.getInstance().loadImage(iconView, stone.icon, "virtualpk")
        // A stone named "Ruby" with num 3 reads "Rubyx3".
        nameView.text = "${stone.name}x${stone.num}"
        // A missing colour, or one Color.parseColor can't read, throws; it is caught here and
        // white is used.
        val color = try {
            Color.parseColor(stone.color)
        } catch (e: Exception) {
            Color.WHITE
        }
        nameView.setTextColor(color)
    }
}
