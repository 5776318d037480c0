/*
 * Loads one feed item and its comment list for a single relate id and reports them to a list
 * wrapper's refresh and load-more callbacks. loadDetail resets paging, then sends the feed request
 * and the first comment request together through ConcurrentDataLoader and wraps both results in a
 * DynamicDetailBean. loadMore sends only a comment request through HttpClient. The offset and
 * direct fields are shared paging state: each successful comment response stores its offset, and
 * the next comment request is built from it.
 */
package com.ixvavan.kuaiya.dynamic

import com.bralefen.bean.comment.FeedCommentItemList
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.network.ConcurrentDataLoader
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener

/**
 * 动态详情数据处理
 *
 * @param relateId 动态Id
 * @param loadListener 动态详情状态监听
 */
class DynamicDataLoader(private val relateId: String, val loadListener: DynamicLoadListener) :
        RecyclerListViewWrapper.RefreshListener<DynamicDetailBean, FeedCommentItemList> {

    /**
     * Paging cursor sent as the comment "offset" parameter; starts at "0" and is replaced by the
     * offset of each successful comment response.
     */
    private var offset: String = "0"
    /**
     * Sent as "direct"; loadDetail sets it to "1" and loadMore sets it to "0".
     */
    private var direct: String = "1"

    /**
     *  构建请求
     */
    private fun buildFeedRequest(): ModelAdapterRequest<BaseFocusFeed> {
        val request = ModelAdapterRequest<BaseFocusFeed>(0, HttpConstant.FEED.FEED_INFO)
        request.setParser(BaseFocusFeed.FocusFeedParser())
        request.addGetParameter("relateid", relateId)
        request.addGetParameter("flush", "1")
        return request
    }

    /**
     * Reads offset and direct when called, so callers set them first.
     */
    private fun buildCommentRequest(): ModelAdapterRequest<FeedCommentItemList> {
        val commentRequest = ModelAdapterRequest<FeedCommentItemList>(0, HttpConstant.REPLY.COMMENT_LIST)
        commentRequest.setParser(FeedCommentItemList.FeedCommentParser())
        commentRequest.addGetParameter("relate_id", relateId)
        commentRequest.addGetParameter("offset", offset)
        commentRequest.addGetParameter("direct", direct)
        return commentRequest
    }


    /**
     * 加载动态数据,
     */
    override fun loadDetail(callback: RecyclerListViewWrapper.RefreshCallback<DynamicDetailBean, FeedCommentItemList>?, isFirst: Boolean) {
        // Paging is reset before the comment request is built, so a refresh after several loadMore
        // calls starts again from offset "0" instead of the last stored cursor.
        offset = "0"
        direct = "1"
        val issueRequest = buildFeedRequest()
        val commentRequest = buildCommentRequest()
        val r = ConcurrentDataLoader()
        r.setFailedCallback(object : ConcurrentDataLoader.FailedCallback {
            // index is the position in bindRequest, so 0 means the feed request.
            override fun onFailed(index: Int, errorCode: Int, message: String?) {
                // 1506: the feed request failed with this server code
                if (index == 0 && errorCode == 1506) {
                    loadListener.onRetry()
                }
            }
        })
        // Requests and classes are paired by position, so both arrays must keep the same order.
        val bindRequest = arrayOf<ModelAdapterRequest<*>>(issueRequest, commentRequest)
        val classes = arrayOf<Class<*>>(BaseFocusFeed::class.java, FeedCommentItemList::class.java)
        r.load(bindRequest, classes, object : ConcurrentDataLoader.Callbacks {
            override fun onResult(requestList: Array<Any>?) {
                // A null result or any failed slot reports an unsuccessful refresh with no data.
                if (requestList == null || ConcurrentDataLoader.hasFailed(requestList)) {
                    callback?.onRefreshFinish(null, false, false)
                    loadListener.onLoadMore()
                    return
                }
                // Each slot is type-checked, so a missing or unexpected result becomes null
                // instead of failing the cast.
                val user = if (requestList.size > 0 && requestList[0] is BaseFocusFeed) requestList[0] as BaseFocusFeed else null
                val comment = if (requestList.size > 1 && requestList[1] is FeedCommentItemList) requestList[1] as FeedCommentItemList else null
                if (comment != null) {
                    offset = comment.offset
                }
                // Without a comment result, the refresh still succeeds with no list, a total of 0
                // and no further pages.
                val hasMore = comment?.more ?: false
                val total = comment?.total ?: 0
                val list = comment?.comments_first

                callback?.onRefreshFinish(DynamicDetailBean(user, list, total),
                        true, hasMore)

                // The listener's onRefresh runs only when the feed result was parsed.
                if (user != null) {
                    loadListener.onRefresh()
                }
            }
        })
    }


    /**
     * 加载评论
     */
    override fun loadMore(callback: RecyclerListViewWrapper.RefreshCallback<DynamicDetailBean, FeedCommentItemList>?) {
        // Later pages are requested with direct "0" from the stored offset.
        direct = "0"
        val request = buildCommentRequest()
        request.setListener(object : ModelRequestListener<FeedCommentItemList> {
            // Passes along any response delivered with the error, flagged as unsuccessful.
            override fun onFailure(error: HttpError?, errorCode: Int, message: String?, response: FeedCommentItemList?) {
                callback?.onLoadMoreFinish(response, false, false)
            }

            override fun onResponse(response: FeedCommentItemList?) {
                // A null response counts as a failure and leaves offset unchanged, so the next
                // call asks for the same page again.
                if (response != null) {
                    offset = response.offset
                    callback?.onLoadMoreFinish(response, true, response.more)
                } else {
                    callback?.onLoadMoreFinish(response, false, false)
                }
            }

            override fun onAsyncResponse(response: FeedCommentItemList?) {

            }
        })
        // The request is only queued here; results arrive through the listener above.
        HttpClient.addRequest(request)
    }

    companion object
}
