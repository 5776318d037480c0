package com.bralefen.home

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.AppBarLayout

/** The home top bar's behavior; tells a listener each time the bar moves (offset 0: fully shown). */
class AppBarOffsetAwareBehavior @JvmOverloads constructor(context: Context? = null, attrs: AttributeSet? = null) :
    AppBarLayout.Behavior(context, attrs) {

    private var offsetListener: ((Int) -> Unit)? = null

    fun setOffsetListener(listener: (Int) -> Unit) {
        offsetListener = listener
    }

    fun getOffset(): Int = topAndBottomOffset

    override fun setTopAndBottomOffset(offset: Int): Boolean {
        val changed = super.setTopAndBottomOffset(offset)
        if (changed) {
            offsetListener?.invoke(offset)
        }
        return changed
    }
}
