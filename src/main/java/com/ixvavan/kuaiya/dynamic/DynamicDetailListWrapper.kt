/*
 * List wrapper for a dynamic's detail, refreshing with a DynamicDetailBean and loading more as
 * FeedCommentItemList pages.
 */
package com.ixvavan.kuaiya.dynamic

import android.content.Context
import android.util.AttributeSet
import com.bralefen.bean.comment.FeedCommentItemList
import com.bralefen.main.feed.RecyclerListViewWrapper

class DynamicDetailListWrapper(
    context: Context?, attrs: AttributeSet?
) : RecyclerListViewWrapper<DynamicDetailBean, FeedCommentItemList>(context, attrs) {

    var refreshEnabled = true

    /**
     * While refreshEnabled is false, refresh requests are dropped and the base refresh never runs.
     */
    override fun doRefresh() {
        if (refreshEnabled) {
            super.doRefresh()
        }
    }

    override fun initView(context: Context?) {
        super.initView(context)
    }
}
