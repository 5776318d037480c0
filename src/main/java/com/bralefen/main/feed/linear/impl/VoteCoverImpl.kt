/*
 * Handles clicks on a vote card: logging option clicks, voting for logged-in users, sharing the
 * chosen option, and opening feed details. Every vote outcome reaches the caller through onResult.
 * Codes 2600 and 2603 send an error message and then re-fetch the feed, so onResult may be called
 * twice for one click. Sharing builds an Intent for ShareToHJActivity, using a locally cached
 * image path when the image cache has the file.
 */
package com.bralefen.main.feed.linear.impl

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.bean.feed.VoteParam
import com.bralefen.bean.feed.VoteResult
import com.bralefen.fansgroup.charge.MessageFailure
import com.bralefen.feeds.vote.VoteCoverView
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.GetFeedInfoUseCase
import com.bralefen.main.feed.linear.openForwardFeedDetail
import com.bralefen.main.feed.vote.FeedServiceImpl
import com.bralefen.main.feed.vote.VoteServiceImpl
import com.bralefen.main.feed.vote.VoteUseCase
import com.bralefen.manager.EventBusManager
import com.bralefen.share.ShareToHJActivity
import com.bralefen.share.bean.ShareHJBean
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils

class VoteCoverImpl(val onResult: (Either<Failure, VoteResult>) -> Unit) : VoteCoverView.Listener {

    /**
     * Intent extra keys under which the share bean and the boolean flags are stored.
     */
    private val shareHjExtraKey = "share_hj_extra"
    private val multiImageKey = "multi_image"
    private val voteShareKey = "is_vote_share"

    /**
     * Built once per instance, so every option click on this listener goes through the same use
     * case.
     */
    private val voteUseCase = VoteUseCase(
        VoteServiceImpl,
        FeedServiceImpl
    )

    override fun onFeedClick(focusFeed: BaseFocusFeed, v: View) {
        openForwardFeedDetail(focusFeed, v)
    }

    /**
     * 当点击了投票选项
     */
    override fun onVoteOptionClick(v: View, voteid: String, options: String, feedId: String) {
        val map = HashMap<String, String>()
        // Counts the comma-separated options, so "a,b" logs "2"; an empty string still splits into
        // one element and logs "1".
        map["type"] = options.split(",").size.toString()
        EventAgentWrapper.onEvent(v.context, "vote_btn_click", map)
        // The event is logged before the login check, so guests are counted too.
        if (!UserUtilsLite.isLogin()) {
            // Requires the view's context to be an Activity for this cast.
            ActivityJumpUtils.jumpLoginActivity(v.context as Activity)
            return
        }
        val param = VoteParam(voteid, options, feedId)
        voteUseCase(param) { result ->
            result.fold(
                { failure ->
                    val errFailure = failure as? ErrorFailure
                    // A failure that is not an ErrorFailure maps to -1 and falls through to the
                    // fixed message.
                    when (errFailure?.code ?: -1) {
                        2600, 2603 -> {
                            //提示错误后刷新最新的投票结果
                            onResult(Either.Left(Failure.MsgFailure(errFailure?.errmsg)))
                            // The refresh can send a second result to the same callback after the
                            // error.
                            refreshVote(param = param, function = onResult)
                        }
                        2602 -> {
                            onResult(Either.Left(Failure.MsgFailure(errFailure?.errmsg)))
                        }
                        else -> {
                            onResult(Either.Left(Failure.MsgFailure("服务端无响应")))
                        }
                    }
                },
                { voteResult ->
                    onResult(Either.Right(voteResult))
                    // The success result is also posted on the event bus, after onResult has
                    // handled it.
                    EventBusManager.getInstance().bus.post(voteResult)
                }
            )
        }
    }

    /***
     * 判断当前的Feed对象是否拥有多个图片
     * 1.如果Feed是ImageFeed的子类, 当其图片数量不少于2张判定为多图
     * 2.如果Feed是ForwardFeed, 则判断其原始Feed, 同ImageFeed的逻辑
     */
    fun hasMultipleImages(feed: BaseFocusFeed?): Boolean {
        // Null images count as 0. For example, an ImageFeed with 2 images gives true, a
        // ForwardFeed whose origin has 1 image gives false, and a null feed gives false.
        var hasMultiImages = false

        when (feed) {
            is ImageFeed -> {
                hasMultiImages = (feed.images?.size ?: 0) > 1
            }
            is ForwardFeed -> {
                feed.origin?.let {origin ->
                    if (origin is ImageFeed) {
                        hasMultiImages = (origin.images?.size ?:0) > 1
                    }
                }
            }
            else -> {
            }
        }
        return hasMultiImages
    }

    override fun onPriorityClick(focusFeed: BaseFocusFeed, v: View, voteContent: String) {
        //分享该投票
        val feed = focusFeed.realFeed
        // relateId comes from realFeed, while the multi-image check below uses focusFeed itself,
        // which may be a ForwardFeed.
        val shareHjParam = ShareHJBean()
        val imagePath = "https://image.media-host.example/07cf2133cc541d8e61228316605a3dc2.jpg"
        // Uses the local cache file when one exists, otherwise the URL itself.
        shareHjParam.picPath = getCachedImagePath(imagePath)
        shareHjParam.relateId = feed.relateid
        shareHjParam.content = "我投给了${voteContent}你也快来投票吧！"

        val bundle = Intent().apply {
            setClass(v.context, ShareToHJActivity::class.java)
            putExtra(shareHjExtraKey, shareHjParam)
        }

        // The vote-share flag is always set; the multi-image flag is only added when true.
        bundle.putExtra(voteShareKey, true)

        if (hasMultipleImages(focusFeed)) {
            bundle.putExtra(multiImageKey, true)
        }

        v.context.startActivity(bundle)
    }

    private fun getCachedImagePath(imagePath: String): String {
        // Builds the same encoded cache key the image pipeline uses for this URI and looks it up
        // in the main disk cache. It returns the URL unchanged when there is no key, no cached
        // resource, or no file on disk.
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imagePath)).build()
        val cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null)
        if (cacheKey != null) {
            val diskFileCache = ImagePipelineFactory.getInstance().mainFileCache
            val resource = diskFileCache.getResource(cacheKey)
            if (resource != null) {
                val file = (resource as FileBinaryResource).file
                if (null != file && file.exists()) {
                    return file.absolutePath
                }
            }
        }
        return imagePath
    }

    private fun refreshVote(param: VoteParam, function: (Either<Failure, VoteResult>) -> Unit) {
        // Only ErrorFailure results produce a callback here; any other failure type is dropped.
        GetFeedInfoUseCase().getForwardFeedInfo(param) { result ->
            result.fold({ failure ->
                (failure as? ErrorFailure)?.let {
                    val msgFailure = MessageFailure(it.errmsg)
                    function.invoke(Either.Left(msgFailure))
                } ?: Unit
            }, { feed ->
                val feedInfo = feed.realFeed as? VoteFeed ?: return@fold Unit
                VoteResult().apply {
                    voteid = param.voteId
                    options = feedInfo.options
                    // A null people count is reported as 0.
                    people = feedInfo.people ?: 0
                    function.invoke(Either.Right(this@apply))
                }
            })
        }
    }
}
