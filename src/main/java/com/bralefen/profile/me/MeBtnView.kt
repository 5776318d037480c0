package com.bralefen.profile.me

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bralefen.utils.DisplayUtils

/**
 * A button of the Me page (messages, tasks...) with a badge in its top right corner: an unread
 * number (over 99 shows "99+") or a plain red dot. Its icon and label come from the layout.
 */
open class MeBtnView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val STYLE_NUMBER = 1
        private const val STYLE_RED_DOT = 2

        @JvmStatic
        fun numberStyle() = STYLE_NUMBER

        @JvmStatic
        fun redDotStyle() = STYLE_RED_DOT

        /** The text of a number badge. */
        @JvmStatic
        fun badgeText(count: Int) = if (count > 99) "99+" else count.toString()
    }

    private var badgeView: TextView? = null

    /** The style shown now; 0 when there is no badge. */
    var badgeStyle = 0
        private set

    fun showBadge(style: Int, count: Int) {
        val badge = badgeView ?: createBadge().also { badgeView = it }
        val dot = style == STYLE_RED_DOT
        val size = DisplayUtils.dpToPx(if (dot) 8 else 16)
        badge.layoutParams = (badge.layoutParams as LayoutParams).apply {
            height = size
            width = if (dot) size else LayoutParams.WRAP_CONTENT
        }
        badge.minWidth = size
        badge.text = if (dot) "" else badgeText(count)
        badge.visibility = View.VISIBLE
        badge.bringToFront()
        badgeStyle = style
    }

    /** Hides the badge if it shows in this style. */
    fun hideBadge(style: Int) {
        if (badgeStyle == style) {
            badgeView?.visibility = View.GONE
            badgeStyle = 0
        }
    }

    private fun createBadge(): TextView {
        val badge = TextView(context)
        badge.setTextColor(Color.WHITE)
        badge.textSize = 10f
        badge.gravity = Gravity.CENTER
        val pad = DisplayUtils.dpToPx(4)
        badge.setPadding(pad, 0, pad, 0)
        badge.background = GradientDrawable().apply {
            setColor(Color.parseColor("#FFFF3B30"))
            cornerRadius = DisplayUtils.dpToPx(8).toFloat()
        }
        addView(badge, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        return badge
    }
}
