/*
 * Lays out one attribute row: a 16dp icon, a name that takes the remaining width, and the value at
 * the right end. bind sets all three every time, so a row reused for another attribute keeps
 * nothing of the one before.
 */
package com.bralefen.guard.dialog.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView

/**
 * One attribute row of a virtual image: its icon, its name and its value (base plus addition).
 */
class HallAttrView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val iconView = SimpleDraweeView(context)
    private val descView = TextView(context)
    private val valueView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = (16 * resources.displayMetrics.density).toInt()
        addView(iconView, LayoutParams(size, size))
        addView(descView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(valueView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** An addition, when there is one, follows the base value: "120+30". */
    fun bind(desc: String?, icon: String?, base: String?, addition: String?) {
        descView.text = desc ?: ""
        // Without an addition, only the base is shown. A null base becomes empty, so base null
        // with addition 30 gives "+30".
        valueView.text = if (addition.isNullOrEmpty()) base ?: "" else "${base ?: ""}+$addition"
        if (!icon.isNullOrEmpty()) {
            FrescoImageLoader.getInstance().loadImage(iconView, icon, "virtualpk")
        } else {
            // Clears the icon when there is none, so a recycled row doesn't show the previous
            // attribute's image.
            iconView.setImageURI(null as String?)
        }
    }
}
