/*
 * Long presses open a CommentReportPopupMenu for the pressed comment's id and source; favorite and
 * plain clicks are accepted but do nothing.
 */
package com.bralefen.video.view

import android.content.Context

import com.bralefen.bean.comment.FeedCommentItem

/**
 * FeedCommentView点击事件处理器
 */
class FeedCommentViewClickHandler(private val context: Context) : FeedCommentView.OnFeedCommentClickListener {
    
    override fun onFavoriteClick(feedCommentItem: FeedCommentItem, isFavorite: Boolean) {
    }
    override fun onCommentLongClick(feedCommentItem: FeedCommentItem, source: String?): Boolean {
        // 长按事件处理
        val reportHandler = CommentReportPopupMenu()
        reportHandler.setSource(source)
        reportHandler.setCommentId(feedCommentItem.comment_id)
        reportHandler.show(context)
        // True tells FeedCommentView the long press was consumed.
        return true
    }
    override fun onCommentClick(feedCommentItem: FeedCommentItem) {
    }
}
