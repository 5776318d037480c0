/*
 * Builds the confirm dialog's content each time it is shown, and shows nothing if the activity is
 * finishing. Each non-empty confirm text of the bean becomes its own line, followed by three
 * buttons. Every button dismisses the dialog first and then calls its action. Closing the dialog
 * with back or an outside touch also reports cancel.
 */
package com.bralefen.detail.refactor.livefeature.actionbar.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean
import com.ixvavan.kuaiya.R

/**
 * Confirms a paid gift-sequence send with the bean's confirm texts: "don't ask again" (1), "ask
 * every time" (2) or cancel.
 */
class ExternalGiftSequenceConfirmDialog(private val activity: Activity) : Dialog(activity) {

    interface GiftSequenceDialogClickListener {
        fun cancel()
        fun confirm(i: Int)
    }

    private var listener: GiftSequenceDialogClickListener? = null
    private var bean: ExternalGiftSequenceBean? = null

    fun setData(bean: ExternalGiftSequenceBean?) {
        this.bean = bean
    }

    fun setClickListener(listener: GiftSequenceDialogClickListener?) {
        this.listener = listener
    }

    override fun show() {
        if (activity.isFinishing) {
            return
        }
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        // Sixteen density-independent pixels turned into pixels. On a density of 2.0, for example,
        // the padding is 32 px on each side.
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        root.setPadding(padding, padding, padding, padding)
        val content = bean?.confirmContent
        // Null or empty texts are skipped, so a missing bean leaves only the buttons.
        listOf(content?.textOne, content?.textTwo, content?.textThree, content?.amountContent).forEach {
            if (!it.isNullOrEmpty()) {
                val text = TextView(activity)
                text.text = it
                root.addView(text)
            }
        }
        addButton(root, R.string.gift_sequence_confirm_once_watch) { listener?.confirm(1) }
        addButton(root, R.string.gift_sequence_confirm_always_watch) { listener?.confirm(2) }
        addButton(root, R.string.gift_sequence_cancel_watch) { listener?.cancel() }
        // A button's dismiss does not fire this cancel listener, so the cancel button reports
        // cancel only once.
        setOnCancelListener { listener?.cancel() }
        setContentView(root)
        super.show()
    }

    private fun addButton(root: LinearLayout, text: Int, action: () -> Unit) {
        val button = Button(activity)
        button.setText(text)
        button.setOnClickListener {
            // Dismisses before the action, so the dialog is closed whatever the listener does
            // next.
            dismiss()
            action()
        }
        root.addView(button)
    }
}
