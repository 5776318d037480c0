/*
 * Shows one text note in a PopupWindow near an anchor view and dismisses it on request. showAt
 * builds a new TextView and window on each call and keeps only the newest, so dismiss() closes
 * just that one. Nothing is shown when the activity is null or finishing, or when the anchor is
 * null.
 */
package com.bralefen.view.payBean

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.bralefen.utils.DisplayUtils

/** A short note over the pay-bean bar, pointing at the balance the gift panel now pays with. */
class PaymentChangePopup(private val activity: Activity?) {

    private var popup: PopupWindow? = null

    fun showAt(anchor: View?, xOffset: Int, text: String?) {
        if (activity == null || anchor == null || activity.isFinishing) {
            return
        }
        val label = TextView(activity)
        label.text = text
        label.setTextColor(0xFFFFFFFF.toInt())
        label.textSize = 12f
        val padding = DisplayUtils.dpToPx(8f)
        label.setPadding(padding, padding / 2, padding, padding / 2)
        label.setBackgroundColor(0xCC000000.toInt())
        val window = PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setBackgroundDrawable(ColorDrawable(0))
        window.isOutsideTouchable = true
        // showAsDropDown places the popup below the anchor. Subtracting the anchor's height moves
        // its top up to the anchor's top, and 30 dp more lifts it above.
        window.showAsDropDown(anchor, xOffset, -anchor.height - DisplayUtils.dpToPx(30f), Gravity.START)
        popup = window
    }

    fun dismiss() {
        popup?.dismiss()
        popup = null
    }
}
