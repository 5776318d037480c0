/*
 * Bottom-anchored dialog form of the comment-settings menu, hosting one CommentBaseView that is
 * created in the constructor. setVisible loads the view's data and shows the dialog, but only
 * while it is hidden, and dismiss2 closes it only when it is open. onCreate lays the view out at
 * full width along the bottom with no dimming, and installs the listener that tells the view it
 * was dismissed.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.qihoo.qchatkit.R

class CommentSetMenu(
        context: Activity,
        private val isSideBar: Boolean,
        private val mAuchorUid: String,
        private val mLiveId: String
) : Dialog(context, R.style.UserMiniDialog),
        CommentMenuView {
    private var commentView: CommentBaseView? = null

    init {
        createCommentView(context)
    }

    private fun createCommentView(activity: Activity) {
        commentView = CommentBaseView(activity, isSideBar)
    }

    /**
     * commentView is assigned in init, so this non-null assertion holds from construction onward.
     */
    override fun getBaseView() = commentView!!

    override fun dismiss2() {
        if (isShowing) {
            dismiss()
        }
    }

    fun getCommentViewOrNull() = commentView

    /**
     * A call while the dialog is showing does nothing. Otherwise, visible only decides whether old
     * comment data is cleared first: setVisible(false) keeps that data but still reloads and
     * shows.
     */
    override fun setVisible(visible: Boolean) {
        if (!isShowing) {
            if (visible) {
                commentView?.setCommentData(null)
            }
            commentView?.loadData(
                    mAuchorUid, mLiveId
            )
            show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
                commentView!!, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        )
        val window = window
        val attr = window?.attributes
        attr?.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        attr?.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        attr?.gravity = Gravity.BOTTOM
        window?.attributes = attr
        window?.setDimAmount(0f)


        // Pans the window so a focused input stays visible when the keyboard opens.
        window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )

        // Runs on every kind of dismissal, including dismiss2 and the dismiss in
        // CommentSetHelper's save path.
        setOnDismissListener {
            getCommentViewOrNull()?.onDismiss()
        }
    }
}
