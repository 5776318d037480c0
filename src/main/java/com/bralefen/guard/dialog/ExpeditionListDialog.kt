package com.bralefen.guard.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.guard.dialog.bean.TabItem
import com.bralefen.guard.dialog.holder.ExpeditionView
import com.bralefen.guard.dialog.holder.VirtualBaseHolder
import com.ixvavan.kuaiya.R

/**
 * The rooms the current user's guard can set out to invade: the "invade" tab (ExpeditionView, made
 * by VirtualBaseHolder) under a title. Once a room is taken the list closes and the listener is
 * told.
 */
class ExpeditionListDialog(private val activity: Activity) : Dialog(activity, com.qihoo.qchatkit.R.style.CustomDialog) {

    private var listener: ExpeditionListDialogListener? = null
    private val root = LinearLayout(activity)
    private var page: ExpeditionView? = null

    init {
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.parseColor("#E6222222"))
        val titleView = TextView(activity)
        titleView.setText(R.string.guard_expedition_title)
        titleView.setTextColor(Color.WHITE)
        titleView.gravity = Gravity.CENTER
        val pad = (12 * activity.resources.displayMetrics.density).toInt()
        titleView.setPadding(pad, pad, pad, pad)
        root.addView(titleView)
        setContentView(root)
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    fun setListener(l: ExpeditionListDialogListener?) {
        listener = l
    }

    /**
     * openUid is the guard's owner, who invades; the room of openLiveId is left out; inviteStatus
     * is sent as the list type and then as the way of invading.
     */
    fun showList(openUid: String?, openLiveId: String?, streamId: String?, inviteStatus: Int) {
        page?.let { root.removeView(it) }
        val tab = TabItem().apply { tabType = "invade" }
        val view = VirtualBaseHolder.createViewWithArgs(tab, activity, openLiveId, streamId, inviteStatus) as ExpeditionView
        view.setDismissListener(object : ExpeditionListListener {
            override fun onCancel() = dismissDialog()
            override fun onClose() = dismissDialog()
            override fun onRefresh() = view.load(openUid, inviteStatus)
            override fun onSelect(id: String, key: String, vip: String) {
            }

            override fun onConfirm() {
                dismissDialog()
                listener?.onClick()
            }
        })
        root.addView(view)
        page = view
        if (!activity.isFinishing) {
            show()
        }
        view.load(openUid, inviteStatus)
    }

    fun dismissDialog() {
        if (isShowing) {
            dismiss()
        }
    }
}
