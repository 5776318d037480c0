package com.bralefen.main.feed.linear

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/** A heading row between a linear list's rows, such as a dynamic's comment count ("评论 12"). */
class LinearTitleView(context: Context) : AppCompatTextView(context) {
    init {
        val density = resources.displayMetrics.density
        setPadding((12 * density).toInt(), (12 * density).toInt(), (12 * density).toInt(), (6 * density).toInt())
        setTextColor(0xFF333333.toInt())
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setTypeface(typeface, Typeface.BOLD)
    }
}
