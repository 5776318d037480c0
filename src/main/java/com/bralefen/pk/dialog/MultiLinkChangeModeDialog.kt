/*
 * A plain Dialog listing every link mode except the current one, followed by a leave button.
 * updateState must run before show, since show reads currentMode while rebuilding the buttons.
 * Each button dismisses the dialog first and then tells the listener.
 */
package com.bralefen.pk.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.widget.Button
import android.widget.LinearLayout
import com.ixvavan.kuaiya.R

/**
 * Lets a linked host switch how it takes part (video, audio, ar) or leave the link (cancel). The
 * current mode is not offered.
 */
class MultiLinkChangeModeDialog(private val activity: Activity) : Dialog(activity) {

    interface ChangeModeListener {
        fun onModeSelected(mode: String)
        fun onCancel()
    }

    private var listener: ChangeModeListener? = null
    private var liveId: String? = null
    private var roomId: String? = null
    /**
     * Empty until updateState, so a dialog shown before it offers all three modes.
     */
    private var currentMode: String = ""
    private val root = LinearLayout(activity)

    init {
        root.orientation = LinearLayout.VERTICAL
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        root.setPadding(padding, padding, padding, padding)
        setContentView(root)
    }

    fun setChangeModeListener(listener: ChangeModeListener) {
        this.listener = listener
    }

    fun updateState(liveId: String?, roomId: String?, currentMode: String) {
        this.liveId = liveId
        this.roomId = roomId
        this.currentMode = currentMode
    }

    override fun show() {
        if (activity.isFinishing) {
            return
        }
        // Rebuilt on each show so a changed current mode takes effect.
        root.removeAllViews()
        for (mode in LinkModes.MODES) {
            // TextUtils.equals compares the text; a mode that is not in MODES hides no button.
            if (TextUtils.equals(mode, currentMode)) {
                continue
            }
            val button = Button(activity)
            button.text = LinkModes.label(activity, mode)
            button.setOnClickListener {
                // The dialog is already dismissed when the listener runs.
                dismiss()
                listener?.onModeSelected(mode)
            }
            root.addView(button)
        }
        val leave = Button(activity)
        leave.setText(R.string.multi_link_leave_watch)
        leave.setOnClickListener {
            dismiss()
            listener?.onCancel()
        }
        root.addView(leave)
        super.show()
    }
}
