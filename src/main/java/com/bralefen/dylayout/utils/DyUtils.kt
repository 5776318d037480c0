package com.bralefen.dylayout.utils

import android.content.res.Resources

/**
 * Size conversion for the layout: the H5 layout gives sizes in its own units over a layout width
 * ("prop.layout.w" of the root); they are scaled so that this width fills the screen width.
 */
class DyUtils {
    companion object {
        /** Layout width the H5 side designs for, until the root sets its own. */
        private const val DEFAULT_LAYOUT_WIDTH = 375f

        @Volatile
        private var layoutWidth = DEFAULT_LAYOUT_WIDTH

        fun setLayoutWidth(width: Float) {
            // A zero or negative width would scale every size to nothing or flip it; it is ignored.
            if (width > 0f) {
                layoutWidth = width
            }
        }

        /** Layout units to pixels of the current screen width. */
        fun toPx(value: Double): Int {
            val screenWidth = Resources.getSystem().displayMetrics.widthPixels
            return Math.round(value * screenWidth / layoutWidth).toInt()
        }
    }
}
