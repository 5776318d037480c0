package com.bralefen.fansgroup.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.fansgroup.R

/**
 * The fans group row of a profile: its title (one's own group or the anchor's) and the member
 * count. The profile page handles the tap.
 */
class FansGroupCountributeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView = TextView(context)
    private val countView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(countView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setSelf(false)
        setMembers(0)
    }

    fun setSelf(isSelf: Boolean) {
        titleView.setText(if (isSelf) R.string.fansgroup_my_group else R.string.fansgroup_open)
    }

    /** A negative count shows as 0. */
    fun setMembers(members: Int) {
        countView.text = context.getString(R.string.fansgroup_member_count, maxOf(members, 0))
    }
}
