/*
 * Passes each layout pass of this ConstraintLayout to one optional listener, with the bounds
 * unchanged.
 */
package com.bralefen.proom.views

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/** A ConstraintLayout that reports its layouts (where a media layer sits). */
class VisibleConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : ConstraintLayout(context, attrs) {

    private var layoutListener: ViewLayoutListener? = null

    fun setViewLayoutListener(listener: ViewLayoutListener?) {
        layoutListener = listener
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Called after super, so children are already placed; with no listener set it behaves as a
        // plain ConstraintLayout.
        layoutListener?.onLayoutChanged(changed, left, top, right, bottom)
    }
}
