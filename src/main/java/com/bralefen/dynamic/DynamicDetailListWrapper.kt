/*
 * Lets the detail list's owner suppress error display: after setCanLoadMore(false), showErrorState
 * does nothing, and with the default true it calls the base wrapper's version. initView only calls
 * the base wrapper's version.
 */
package com.bralefen.dynamic

import android.content.Context
import android.util.AttributeSet
import com.bralefen.bean.comment.FeedCommentItemList
import com.bralefen.main.feed.RecyclerListViewWrapper

class DynamicDetailListWrapper(context: Context?, attrs: AttributeSet?) : RecyclerListViewWrapper<DynamicDetailBean, FeedCommentItemList>(context, attrs) {
    private var canLoadMore = true

    override fun initView(context: Context?) {
        super.initView(context)
    }

    override fun showErrorState() {
        if (canLoadMore) {
            super.showErrorState()
        }
    }

    fun setCanLoadMore(canLoadMore: Boolean) {
        this.canLoadMore = canLoadMore
    }
}
