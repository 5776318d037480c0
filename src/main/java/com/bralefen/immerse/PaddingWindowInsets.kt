/*
 * Keeps a view's top padding at a fixed base plus the top system inset and leaves the other
 * paddings as they are. It also records the inset through applyTopInset.
 */
package com.bralefen.immerse

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.bralefen.utils.LivingLog

/**
 * 当前值：当前View的Padding top值
 */
class PaddingWindowInsets @JvmOverloads constructor(private val topPadding: Int = 0) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View?, insets: WindowInsetsCompat?): WindowInsetsCompat {
        LivingLog.logInfo("PaddingWindowInsets", "onApplyWindowInsets() called with: v = $v, insets = $insets")
        if(insets == null || v == null) return WindowInsetsCompat(insets)
        val newTopInset = insets.systemWindowInsetTop
        // With topPadding 8 and an inset of 24, the top padding becomes 32, and it stays 32 on
        // repeated callbacks.
        v.setPadding(v.paddingLeft, topPadding + newTopInset, v.paddingRight, v.paddingBottom)
        applyTopInset(newTopInset)
        return insets
    }
}
