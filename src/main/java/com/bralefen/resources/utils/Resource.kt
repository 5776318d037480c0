/*
 * Converts dp to pixels using the system display density, which is read anew on every call rather
 * than kept.
 */
package com.bralefen.resources.utils

import android.content.res.Resources

/**
 * dp to pixel conversion on the screen's density.
 */
object Resource {

    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5, plus 0.5 is 28.0, truncated to
     * 28.
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * density + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * density

    @JvmStatic
    fun dpToPxInt(dp: Int): Int = dpToPx(dp)

    @JvmStatic
    fun dpToPxFloat(dp: Float): Float = dpToPx(dp)

    @JvmStatic
    fun dp2px(dp: Int): Int = dpToPx(dp)
}
