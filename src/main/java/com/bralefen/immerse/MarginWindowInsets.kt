package com.bralefen.immerse

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.bralefen.utils.LivingLog

/**
 * 当前值：当前View的Margin top值
 */
class MarginWindowInsets @JvmOverloads constructor(var topOffset: Int = 0) : OnApplyWindowInsetsListener {

    /**
     * topMargin becomes topOffset plus the top inset each time, e.g. 0 + 24 = 24, so repeated
     * calls never stack.
     */
    override fun onApplyWindowInsets(view: View?, insets: WindowInsetsCompat?): WindowInsetsCompat {
        LivingLog.logInfo("MarginWindowInsets", "onApplyWindowInsets() called with: v = $view, insets = $insets")
        // A null view is allowed: the margin step is skipped and the insets still go on to
        // applyTopInset.
        if(insets == null) return WindowInsetsCompat(null)
        val newTopInsets = insets.g()
        //offset - newTopInsets = 未布局之前，marginParams.topMargin。(3者属于绝对坐标系0位置）
        (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
            topMargin = topOffset + newTopInsets
        }
        applyTopInset(newTopInsets)
        return insets
    }

}
