package com.bralefen.guard.dialog.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.bean.comment.VirtualPKInfo

/**
 * One row of the arena PK fail hints: the hint on the left and its action button (actionView) on
 * the right.
 */
class VirtualArenaPKFailHintView(context: Context) : LinearLayout(context) {

    private val titleView = TextView(context)

    val actionView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        titleView.setTextColor(Color.WHITE)
        titleView.textSize = 12f
        actionView.setTextColor(Color.parseColor("#FFFFD21E"))
        actionView.textSize = 12f
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(actionView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** A hint without a button title shows no button. */
    fun bindHint(hint: VirtualPKInfo.FailHint) {
        titleView.text = hint.title
        actionView.text = hint.btnTitle
        actionView.visibility = if (hint.btnTitle.isNullOrEmpty()) GONE else VISIBLE
    }
}
