/*
 * Sidebar form of the sensitive-word panel, built on BaseSidebar. Unlike the dialog form,
 * bindAuthority and dismiss3 act without checking whether the sidebar is showing. The content
 * view's layout flag comes from DisplayUtils.isLandscape() rather than from the constructor
 * argument. As in the dialog form, dismissal runs the view's clickListener.onConfirm.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bralefen.live.commnet.bean.ChatAuthorityBean
import com.bralefen.live.landsidebar.BaseSidebar
import com.bralefen.utils.DisplayUtils

class CommentSetSensitiveSideBar(activity: Activity?, isSideBar: Boolean) :
        BaseSidebar(activity), CommentSensitiveView {

    private var sensitiveView: CommentSetSensitiveView? = null
    override fun getSetSensitiveView() = sensitiveView!!

    override fun dismiss3() {
        dismiss()
    }

    fun getCurrentSensitiveView() = sensitiveView

    override fun bindAuthority(mCommentData: ChatAuthorityBean) {
            sensitiveView?.bindData(mCommentData)
            showSidebar()
    }

    override fun createContentView(context: Activity): View? {
        // sensitiveView stays null until this runs, so getSetSensitiveView throws if it is called
        // earlier.
        sensitiveView = CommentSetSensitiveView(context, DisplayUtils.isLandscape())
        return sensitiveView!!
    }

    override fun setDismissListener() {
        setOnDismissListener {
            getCurrentSensitiveView()?.clickListener?.onConfirm()
        }
    }

    override fun getContentWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }
}
