/*
 * Groups a vote picture's image view and delete view so either can be looked up.
 */
package com.bralefen.vote

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView

/**
 * @Description: 投票图片
 */
class VotePicViewHolder(
    val draweeView: SimpleDraweeView,
    val deleteView: View
) {
    val views = listOf(
        draweeView, deleteView
    )

    /**
     * A null view gives false, as both held views are non-null.
     */
    fun containsView(view: View?) = views.contains(view)
}
