/*
 * Shows a small text popup anchored to a view and removes it again three seconds later. The window
 * is built once at construction from the activity. showAsDropDown measures the content to center
 * it on the anchor and posts a delayed message to a main-looper WeakHandler. handleMessage turns
 * that message into a dismiss unless the activity is missing or finishing. dismiss cancels any
 * pending message first.
 */
package com.bralefen.knightgroup.view

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.bralefen.base.WeakHandler
import com.bralefen.knightgroup.R

class KnightGroupApplyPopup(private val activity: Activity?): WeakHandler.IHandler {
    private var popupWindow: PopupWindow? = null
    private val handler: WeakHandler =
        WeakHandler(this, Looper.getMainLooper())
    private var contentLayout: LinearLayout? = null
    private var textView: TextView? = null

    init {
        initPopup()
    }

    private fun initPopup() {
        if (popupWindow == null) {
            contentLayout = LayoutInflater.from(activity).inflate(R.layout.j0, null, false) as LinearLayout
            textView = contentLayout!!.findViewById(R.id.t2)
            textView?.setBackgroundResource(R.drawable.o)
            textView!!.setTextColor(
                activity!!.applicationContext.resources.getColor(R.color.j)
            )

            popupWindow = PopupWindow(contentLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,false).apply {
                // A background drawable together with isOutsideTouchable lets a touch outside the
                // window close it.
                this.setBackgroundDrawable(BitmapDrawable())
                this.isOutsideTouchable = true
                this.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
                this.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            }
        }
    }


    fun dismiss() {
        // Dropping the pending auto-dismiss keeps it from firing after this manual close.
        handler.removeMessages(3000)
        popupWindow?.apply {
            if (isShowing && !activity!!.isFinishing) {
                dismiss()
            }
        }
    }

    fun showAsDropDown(view: View?) {
        if (view == null) return
        popupWindow?.apply {
            contentLayout?.apply {
                measure(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED
                )
                val width = measuredWidth
                val selfHeight = view.measuredHeight
                // Centers the popup on the anchor: content 300 wide over an anchor 100 wide gives
                // offsetX 100, passed as -100.
                val offsetX = (width - view.measuredWidth) / 2
                // Lifts the popup by 3.25 anchor heights: an anchor 40 high gives offsetY -130.
                val offsetY = (selfHeight * -6.5 / 2).toInt()
                showAsDropDown(view, -offsetX, offsetY)
                handler.sendEmptyMessageDelayed(3000, 3000)
            }
        }
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            3000 -> {
                popupWindow?.apply {
                    if (activity == null) return
                    if (activity.isFinishing) return
                    dismiss()
                }
            }
        }
    }

}
