/*
 * Sidebar form of the comment-settings menu, offering the same CommentMenuView calls on top of
 * BaseSidebar. Its CommentBaseView exists only after createContentView has run. Until then,
 * getBaseView throws and setVisible skips the data calls but still calls showSidebar.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bralefen.live.landsidebar.BaseSidebar
import com.qihoo.qchat.R

class CommentSetMenuSideBar(
        context: Activity,
        private val isSideBar: Boolean,
        private val mAuchorUid: String,
        private val mLiveId: String
) : BaseSidebar(context), CommentMenuView {


    private var commentView: CommentBaseView? = null


    override fun getBackgroundColor() = R.color.color_transparent

    override fun getBaseView() = commentView!!

    override fun dismiss2() {
        if (isShowing) {
            dismiss()
        }
    }

    /**
     * Follows the same rule as the dialog form: ignored while showing, and only true clears old
     * comment data before the reload.
     */
    override fun setVisible(visible: Boolean) {
        if (!isShowing) {
            if (visible) {
                commentView?.setCommentData(null)
            }
            commentView?.loadData(mAuchorUid, mLiveId)
            showSidebar()
        }
    }

    override fun createContentView(context: Activity): View? {
        commentView = CommentBaseView(context, isSideBar)
        return commentView!!
    }

    /**
     * Tells the content view it closed whenever the sidebar is dismissed.
     */
    override fun setDismissListener() {
        setOnDismissListener {
            getCurrentCommentView()?.onDismiss()
        }
    }

    override fun getContentWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    fun getCurrentCommentView(): CommentBaseView? = commentView
}
