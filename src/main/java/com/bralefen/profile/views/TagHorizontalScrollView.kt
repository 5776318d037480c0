/*
 * Sets childTouching on an attached InnerScrollView while a touch on this horizontal scroller is
 * in progress. It is set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, and the event
 * is always passed on to the normal dispatch.
 */
package com.bralefen.profile.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import com.bralefen.views.scrollview.InnerScrollView

class TagHorizontalScrollView : HorizontalScrollView {
    private var innerScrollView: InnerScrollView? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    fun setInnerScrollView(innerScrollView: InnerScrollView?) {
        this.innerScrollView = innerScrollView
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                innerScrollView?.childTouching = true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                innerScrollView?.childTouching = false
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
