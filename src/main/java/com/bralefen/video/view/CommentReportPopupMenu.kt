package com.bralefen.video.view

import android.app.AlertDialog
import android.content.Context
import android.text.TextUtils
import android.widget.Toast

import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.net.UserNetHelper
import com.ixvavan.kuaiya.R
import com.lidroid.xutils.BaseBean

/**
 * The report menu of a feed comment (a long press on it): the user picks a reason and the report of
 * the comment goes to the server; a toast tells how it went.
 */
class CommentReportPopupMenu {
    /** Where the comment was shown (the page that opened the menu). */
    private var source: String? = null
    private var commentId: String? = null

    fun setSource(source: String?) {
        this.source = source
    }

    fun setCommentId(commentId: String?) {
        this.commentId = commentId
    }

    fun show(context: Context) {
        val reasons = context.resources.getStringArray(R.array.report_reasons_core)
        AlertDialog.Builder(context)
            .setTitle(R.string.report_title_core)
            .setItems(reasons) { _, which -> report(context, reasons[which]) }
            .show()
    }

    private fun report(context: Context, reason: String) {
        UserNetHelper.reportFeedComment(null, commentId, reason, object : ModelRequestListener<BaseBean> {
            override fun onResponse(bean: BaseBean?) {
                Toast.makeText(context, R.string.report_done_core, Toast.LENGTH_SHORT).show()
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {
                Toast.makeText(context, if (TextUtils.isEmpty(msg)) context.getString(R.string.report_failed_core) else msg,
                    Toast.LENGTH_SHORT).show()
            }

            override fun onAsyncResponse(bean: BaseBean?) {}
        })
    }
}
