/*
 * Lays out task list items with 15dp on the left and 36dp below each one. The right inset is 15dp,
 * except for the today holder, which gets 5dp.
 */
package com.bralefen.bossclub.task

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.resources.utils.Resource

class BossClubTaskItemDecoration : RecyclerView.ItemDecoration() {

    private val leftSpace = Resource.dpToPx(15)
    private val rightSpace = Resource.dpToPx(15)
    private val todayRightSpace = Resource.dpToPx(5)
    private val bottomSpace = Resource.dpToPx(36)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // A view with no containing holder falls to the else branch and gets the full 15dp.
        val right = when (parent.findContainingViewHolder(view)) {
            is BossClubTaskViewHolder.TaskTodayViewHolder -> todayRightSpace
            else -> rightSpace
        }
        outRect.set(leftSpace, 0, right, bottomSpace)
    }

}
