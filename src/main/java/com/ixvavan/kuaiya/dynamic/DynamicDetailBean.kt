/*
 * Holds what one detail refresh loads: the focus feed, its first comments and the comment total.
 */
package com.ixvavan.kuaiya.dynamic

import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.bean.feed.BaseFocusFeed

data class DynamicDetailBean(val focusBean : BaseFocusFeed?,
                             val commentItems: List<FeedCommentItem>?,
                             val total : Int)
