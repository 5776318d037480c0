/*
 * Loads the data for a dynamic detail screen: a refresh fetches the feed and its first page of
 * comments together, and later pages fetch only more comments. loadPage resets the paging state
 * and runs both requests through ConcurrentDataLoader. It turns the results into a
 * DynamicDetailBean for the refresh callback, and tells loadListener about failure, an empty feed,
 * an unavailable feed or a loaded feed. loadMore asks for comments from the offset that the last
 * comment response stored.
 */
package com.bralefen.dynamic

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
 * 动态详情页面 动态 & 评论 数据请求
 */
class DynamicDataLoader(private val relateId: String, val loadListener: DynamicLoadListener) :
    RecyclerListViewWrapper.RefreshListener<DynamicDetailBean, FeedCommentItemList> {

    /**
     * Paging cursor sent with every comment request; loadPage sets it to "0" and each comment
     * response that arrives replaces it.
     */
    private var offset: String = "0"
    /**
     * Sent as-is with the comment request: "1" after loadPage, "0" once loadMore has run, until
     * the next loadPage.
     */
    private var direct: String = "1"

    /**
     * Reads offset and direct when called, so callers must set them first.
     */
    private fun createCommentRequest(): ModelAdapterRequest<FeedCommentItemList> {
        val commentsRequest =
            ModelAdapterRequest<FeedCommentItemList>(0, HttpConstant.REPLY.GET_LIST)
        commentsRequest.setParser(FeedCommentItemList.FeedCommentParser())
        commentsRequest.addGetParameter("relate_id", relateId)
        commentsRequest.addGetParameter("offset", offset)
        commentsRequest.addGetParameter("direct", direct)
        return commentsRequest
    }

    /**
     * Asks for the feed by relateId with flush set to "1"; it carries no paging parameters.
     */
    private fun createFeedRequest(): ModelAdapterRequest<BaseFocusFeed> {
        val feedRequest =
            ModelAdapterRequest<BaseFocusFeed>(0, HttpConstant.FEED.GET_FEED)
        feedRequest.setParser(BaseFocusFeed.FocusFeedParser())
        feedRequest.addGetParameter("relateid", relateId)
        feedRequest.addGetParameter("flush", "1")
        return feedRequest
    }


    override fun loadPage(
        callback: RecyclerListViewWrapper.RefreshCallback<DynamicDetailBean, FeedCommentItemList>?,
        forceRefresh: Boolean
    ) {
        // Resetting here makes a refresh start from the first comment page even after several
        // loadMore calls.
        offset = "0"
        direct = "1"
        val requests: Array<ModelAdapterRequest<*>> = arrayOf(createFeedRequest(), createCommentRequest())
        // The code below reads os[0] as the feed and os[1] as the comments, so both arrays must
        // keep this order.
        val cs: Array<Class<*>> = arrayOf(BaseFocusFeed::class.java, FeedCommentItemList::class.java)
        val loader = ConcurrentDataLoader()
        loader.setFailedCallback(object : ConcurrentDataLoader.FailedCallback {
            override fun onFailed(code: Int, subCode: Int, message: String?) {
                // only the first request (the feed) with error 1506 is reported
                if (code == 0 && subCode == 1506) {
                    loadListener.onFeedUnavailable()
                }
            }
        })
        loader.load(requests, cs, object : ConcurrentDataLoader.Callbacks {
            override fun onLoaded(os: Array<Any?>?) {
                // A null result, or any failure that ConcurrentDataLoader.isFailed reports, ends
                // the refresh as unsuccessful with no more pages.
                if (os == null || ConcurrentDataLoader.isFailed(os)) {
                    callback?.onRefreshed(null, false, false)
                    loadListener.onLoadFailed()
                } else {
                    var feed: BaseFocusFeed? = null
                    if (os.isNotEmpty()) {
                        if (os[0] is BaseFocusFeed) {
                            feed = os[0] as BaseFocusFeed?
                        } else if (os[0] == null) {
                            // A null feed result ends here: no bean is built and neither the
                            // callback nor onFeedLoaded is called.
                            loadListener.onFeedEmpty()
                            return
                        }
                    }
                    var commentItemList: FeedCommentItemList? = null
                    // If the comment result is missing or of another type, the list stays null, so
                    // hasMore becomes false and commentCount becomes 0.
                    if (os.size > 1 && os[1] is FeedCommentItemList) {
                        commentItemList = os[1] as FeedCommentItemList?
                        offset = commentItemList!!.offset
                    }
                    val hasMore: Boolean = commentItemList?.more ?: false
                    val commentCount = commentItemList?.total ?: 0
                    val detailBean =
                        DynamicDetailBean(feed, commentItemList?.comments_first, commentCount)
                    callback?.onRefreshed(detailBean, true, hasMore)
                    if (feed != null) {
                        loadListener.onFeedLoaded()
                    }
                }
            }
        })
    }

    override fun loadMore(callback: RecyclerListViewWrapper.RefreshCallback<DynamicDetailBean, FeedCommentItemList>?) {
        // Switches to "0" and keeps the stored offset, so this request asks for the page after the
        // last one received.
        direct = "0"
        val commentsRequest = createCommentRequest()
        commentsRequest.setListener(object : ModelRequestListener<FeedCommentItemList> {
            override fun onAsyncResponse(response: FeedCommentItemList?) {}
            override fun onFailure(
                error: HttpError?,
                errno: Int,
                errmsg: String?,
                response: FeedCommentItemList?
            ) {
                // A failure hands back whatever response came with it, marked unsuccessful and
                // with no more pages.
                callback?.onMoreLoaded(response, false, false)
            }

            override fun onResponse(response: FeedCommentItemList?) {
                if (response == null) {
                    callback?.onMoreLoaded(response, false, false)
                } else {
                    // Storing the new offset lets the next loadMore continue after this page.
                    offset = response.offset
                    callback?.onMoreLoaded(response, true, response.more)
                }
            }
        })
        // The request is only queued here; its result comes back through the listener above.
        HttpClient.addRequest(commentsRequest)
    }
}
