/*
 * Bottom dialog form of the sensitive-word panel, holding one CommentSetSensitiveView that is
 * built in the constructor. bindAuthority hands the bean to that view and shows the dialog, and
 * does nothing while the dialog is already open. dismiss3 closes the dialog only when it is open.
 * Every dismissal calls the view's clickListener.onConfirm, so the owner's listener runs however
 * the panel is closed.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.bralefen.live.commnet.bean.ChatAuthorityBean
import com.qihoo.qchatkit.R

class CommentSetSensitive(context: Activity, private val isSideBar: Boolean) :
        Dialog(context, R.style.UserMiniDialog),
        CommentSensitiveView {

    private var sensitiveView: CommentSetSensitiveView? = null

    init {
        createSensitiveView(context)
    }

    private fun createSensitiveView(activity: Activity) {
        sensitiveView = CommentSetSensitiveView(activity, isSideBar)
        // clickListener is read when the dismissal happens, not here, so the listener the owner
        // assigns after construction is the one that runs.
        setOnDismissListener {
            getCurrentSensitiveView()?.clickListener?.onConfirm()
        }
    }

    override fun getSetSensitiveView() = sensitiveView!!

    override fun dismiss3() {
        if (isShowing) {
            dismiss()
        }
    }
    fun getCurrentSensitiveView() = sensitiveView

    override fun bindAuthority(mCommentData: ChatAuthorityBean) {
        if (!isShowing) {
            sensitiveView?.bindData(mCommentData)
            show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
                sensitiveView!!, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        )
        val window = window
        // Full-width bottom placement, no dimming and keyboard panning are applied only when the
        // dialog has a window.
        if (window != null) {
            val wlp = window.attributes
            wlp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
            wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            wlp.gravity = Gravity.BOTTOM
            window.attributes = wlp
            window.setDimAmount(0f)

            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            )
        }
    }
}
