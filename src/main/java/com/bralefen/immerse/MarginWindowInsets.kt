package com.bralefen.immerse

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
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
        val newTopInsets = insets.systemWindowInsetTop
        //offset - newTopInsets = 未布局之前，marginParams.topMargin。(3者属于绝对坐标系0位置）
        (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
            topMargin = topOffset + newTopInsets
        }
        applyTopInset(newTopInsets)
        return insets
    }

}

/**
 * The last top window inset (status bar area) that a view was laid out with; 0 until insets have
 * been applied once.
 */
var topInset: Int = 0

/** Same value as [topInset], under the name the H5 pages are given. */
val insetsTop: Int
    get() = topInset

/** Same value as [topInset], for views that add it to a margin. */
fun getTopInsetMargin(): Int = topInset

fun applyTopInset(inset: Int) {
    topInset = inset
}

/** Height of the system status bar, from the platform dimension. */
fun getStatusBarHeight(): Int {
    val res = Resources.getSystem()
    val id = res.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) res.getDimensionPixelSize(id) else 0
}

/**
 * Keeps the view's top margin at its present value plus the top inset, each time insets arrive.
 * The returned listener's topOffset can be changed later.
 */
fun applyMarginInsets(view: View): MarginWindowInsets {
    val offset = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    val listener = MarginWindowInsets(offset)
    ViewCompat.setOnApplyWindowInsetsListener(view, listener)
    ViewCompat.requestApplyInsets(view)
    return listener
}

/** Adds the known top inset to the view's top margin once. */
fun applyTopInsetMargin(view: View) {
    (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.topMargin += topInset
        view.layoutParams = it
    }
}
