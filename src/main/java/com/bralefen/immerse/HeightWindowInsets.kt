/*
 * Sets a view's height to a stored base plus the top system inset, and can also set a second
 * view's top margin to its own base plus that inset. Both values come from the base values rather
 * than the current ones, and the inset is recorded through applyTopInset.
 */
package com.bralefen.immerse

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * 基础值：初始 height / topMargin
 * 当前值：当前 height / topMargin
 */
class HeightWindowInsets @JvmOverloads constructor(
    private var baseHeight: Int,
    private val view: View? = null,
    private var baseTopMargin: Int = 0
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View?, insets: WindowInsetsCompat?): WindowInsetsCompat {
        if(view == null || insets == null) return WindowInsetsCompat(insets)
        val newTopInset = insets.systemWindowInsetTop
        val newHeight =  baseHeight + newTopInset
        // For example, baseHeight 100 with an inset of 24 gives a height of 124, and a second
        // callback with 24 still gives 124.
        view.layoutParams.height = newHeight

        val targetView = this.view
        //offset - newTopInsets = 未布局之前，marginParams.topMargin。(3者属于绝对坐标系0位置）
        (targetView?.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
            topMargin = baseTopMargin + newTopInset
        }
        applyTopInset(insets.systemWindowInsetTop)
        return insets
    }

}
