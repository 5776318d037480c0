/*
 * Watches touches on a RecyclerView without consuming them. On each down or move over empty space,
 * or over a row that is not showing its not-like state, it dismisses that state on every attached
 * row that implements NotLikeInterface.
 */
package com.bralefen.feeds.grid

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * 动态手动回撤了item，重置其他item状态
 */
class NotLikeTouchHandler : RecyclerView.OnItemTouchListener {

    /**
     * Walks only the attached children; holders that are off-screen or recycled are not touched.
     */
    fun resetNotLikeHolders(rv: RecyclerView) {
        for (i in 0 until rv.childCount) {
            val holder = rv.findContainingViewHolder(rv.getChildAt(i))
            if (holder is NotLikeInterface) {
                holder.dismissNotLike()
            }
        }
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val action = e.action
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            val child = rv.findChildViewUnder(e.x, e.y)
            val holder = child?.let { rv.findContainingViewHolder(it) } as? NotLikeInterface
            // touching anything but a holder that shows its not-like state resets all holders
            if (holder == null || !holder.isNotLikeShown) {
                resetNotLikeHolders(rv)
            }
        }
        // Returning false lets the gesture continue to the rows and the list as usual.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
