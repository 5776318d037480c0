/*
 * Shows a tip text in a non-focusable, wrap-content PopupWindow that sits centered above an anchor
 * view. The context is held weakly, and the content view, text view and window are built once on
 * the first show and then reused. If the context has already been collected by then, show does
 * nothing. Each show sets the text, measures the content without limits and works out the window
 * position from where the anchor sits in its window.
 */
package com.bralefen.bossclub.seats

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.bralefen.bossclub.R
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.Utils
import java.lang.ref.WeakReference

class PopupBossSeatsGuideTips(context: Context): View.OnClickListener {
    /**
     * Held weakly so that this holder does not keep the context alive; ensurePopup returns early
     * once it has been cleared.
     */
    private val contextRef = WeakReference(context)
    private var popupWindow: PopupWindow? = null
    private var contentView: View? = null
    private var textView: TextView? = null

    @SuppressLint("InflateParams")
    private fun ensurePopup() {
        val context = contextRef.get() ?: return
        if (contentView == null) {
            // Inflated with a null root, so the popup's own wrap-content size applies rather than
            // layout params from a parent.
            contentView = LayoutInflater.from(context).inflate(R.layout.popup_boss_seats_guide_tips, null, false)
            contentView?.run {
                this.setOnClickListener(this@PopupBossSeatsGuideTips)
            }
        }
        if (popupWindow == null) {
            textView = contentView?.findViewById(R.id.tv_guide_tips)
            popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false).apply {
                // A background drawable is set along with isOutsideTouchable so that touches
                // outside the window dismiss it.
                this.setBackgroundDrawable(BitmapDrawable())
                this.isOutsideTouchable = true
                this.update()
            }
        }
    }

    fun show(anchor: View?, text: String?) {
        if (anchor == null) return
        ensurePopup()
        contentView ?: return
        popupWindow ?: return
        textView?.setText(text)
        Utils.prepareView(contentView)
        // Measuring with UNSPECIFIED makes measuredWidth and measuredHeight reflect the content's
        // natural size, which the placement below needs.
        contentView?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        // centered horizontally above the anchor
        val x = location[0] + anchor.width / 2 - contentView!!.measuredWidth / 2
        // Puts the popup's bottom edge 10dp above the anchor's top; for example, anchor top 500,
        // content height 80 and 10dp = 30px give y = 390.
        val y = location[1] - contentView!!.measuredHeight - DisplayUtils.dpToPx(10f)
        popupWindow?.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
    }

    override fun onClick(view: View) {
    }
}
