/*
 * Groups the three views of one vote item so that a given view can be matched to it.
 */
package com.bralefen.vote

import android.view.View
import android.widget.EditText
import android.widget.ImageView

/**
 * @Description: 投票项
 */
class VoteItemViewHolder(
    val itemContainer: View,
    val editText: EditText,
    val closeIcon: ImageView
) {
    val views = listOf(
        itemContainer, editText, closeIcon
    )

    /**
     * Returns false for null, since the list holds only non-null views.
     */
    fun containsView(view: View?) = views.contains(view)
}
