/*
 * Holds a detail page's focus feed, its first page of comments, and the total comment count.
 */
package com.bralefen.dynamic

import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.bean.feed.BaseFocusFeed

data class DynamicDetailBean(val focusBean: BaseFocusFeed?, val commentItems: List<FeedCommentItem>?, val total: Int)
