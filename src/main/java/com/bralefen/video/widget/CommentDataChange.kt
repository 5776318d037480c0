package com.bralefen.video.widget

import com.bralefen.bean.comment.FeedCommentItem

/**
 * A first-level comment changed elsewhere (deleted, replied to, liked): a dynamic's detail list
 * puts the new state into its row of that comment.
 */
class CommentDataChange(
    val commentId: String?,
    val isDeleted: Boolean,
    val commentsSecond: List<FeedCommentItem>?,
    val total: Int,
    val favorite: Long,
    val isFavorite: Boolean
)
