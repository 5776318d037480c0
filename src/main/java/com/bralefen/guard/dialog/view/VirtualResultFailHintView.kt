package com.bralefen.guard.dialog.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.bean.comment.VirtualPKInfo

/**
 * One fail hint of the virtual PK result dialog: the hint and, after it, what tapping it does.
 * The whole row is the tap target.
 */
class VirtualResultFailHintView(context: Context) : LinearLayout(context) {

    private val titleView = TextView(context)

    private val buttonView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        titleView.setTextColor(Color.WHITE)
        buttonView.setTextColor(Color.parseColor("#FFFFD21E"))
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(buttonView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setFailHint(hint: VirtualPKInfo.FailHint) {
        titleView.text = hint.title
        buttonView.text = hint.btnTitle
        buttonView.visibility = if (hint.btnTitle.isNullOrEmpty()) GONE else VISIBLE
    }
}
