package com.bralefen.pk

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import com.bralefen.base.dialog.HJDialogBuilder
import com.ixvavan.kuaiya.R
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback
import com.prinono.zego.linkapp.view.LianmaiCtrlView

/**
 * The control panel a multi-link member opens on itself (quit, camera, beauty, face, avatar,
 * audio/video), shown as a bottom dialog over the activity it was made for.
 */
class MultiLinkControl(private val activity: Activity) {
    private var dialog: Dialog? = null
    private var dismissListener: (() -> Unit)? = null

    fun setOnDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    /**
     * effectsEnabled allows beauty and face; videoOpen is the member's current audio/video switch;
     * with audioBlocked (the host holds the member's audio) the camera and effect buttons are off.
     */
    fun show(activity: Activity, callback: LianmaiCtrlCallback, effectsEnabled: Boolean, videoOpen: Boolean, audioBlocked: Boolean, mode: String) {
        if (activity.isFinishing) {
            return
        }
        dialog?.setOnDismissListener(null)
        stop()
        val builder = HJDialogBuilder.newBuilder(activity)
        builder.setCancelable(true)
        builder.setStyle(R.style.LianmaiCtrlDialog)
        builder.setGravity(Gravity.BOTTOM)
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        builder.setHeight(activity.resources.getDimensionPixelSize(R.dimen.lianmai_ctrl_dialog_height))
        val d = builder.build()
        val view = LianmaiCtrlView(effectsEnabled, mode)
        view.inflateLayout(activity, R.layout.lianmai_ctrl_dialog)
        view.setCallback(callback)
        view.setAudioVideoChecked(videoOpen)
        view.setControlsEnabled(!audioBlocked)
        d.setContentView(view.rootView)
        d.setOnDismissListener {
            dialog = null
            dismissListener?.invoke()
        }
        dialog = d
        d.show()
    }

    fun stop() {
        dialog?.dismiss()
        dialog = null
    }
}
