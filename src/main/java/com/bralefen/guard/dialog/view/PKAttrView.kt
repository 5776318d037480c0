/*
 * Lays out a 14dp icon, the attribute name and its value in one row, with fixed colours for name
 * and value. setAttr fills all three, replacing the value with "???" for a mystery guard.
 */
package com.bralefen.guard.dialog.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.ixvavan.kuaiya.R

/**
 * One attribute of the guard on the fight page: icon, name and value. A mystery guard hides its
 * values.
 */
class PKAttrView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val iconView = SimpleDraweeView(context)
    private val descView = TextView(context)
    private val valueView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Icon size is 14dp, and a third of it pads the name on both sides; at density 3 this is a
        // 42px icon with 14px padding.
        val size = (14 * resources.displayMetrics.density).toInt()
        descView.setTextColor(resources.getColor(R.color.color_white_f1ebda))
        valueView.setTextColor(resources.getColor(R.color.color_yellow_f8e5b2))
        descView.setPadding(size / 3, 0, size / 3, 0)
        addView(iconView, LayoutParams(size, size))
        addView(descView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(valueView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setAttr(desc: String?, icon: String?, value: String, mystery: Boolean) {
        descView.text = desc ?: ""
        // Under mystery, the value passed in is never shown.
        valueView.text = if (mystery) "???" else value
        // With no icon, the image already loaded into the view stays.
        if (!icon.isNullOrEmpty()) {
            FrescoImageLoader.getInstance().loadImage(iconView, icon, "virtualpk")
        }
    }
}
