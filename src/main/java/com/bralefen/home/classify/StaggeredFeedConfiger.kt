/*
 * Routes user actions from the staggered feed presenter to callbacks supplied by the host screen.
 * Each action has a lambda field that starts as a no-op and is replaced through its setter. One
 * shared listener object forwards every presenter callback to whichever lambda that field holds at
 * call time. register() gives InjectHelper a factory returning that listener, plus the
 * school-start lambda. Click setters may run before or after register(), but setStartSchool must
 * run before it, because register() passes the lambda's current value rather than the field.
 */
package com.bralefen.home.classify

import android.content.Context
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.main.home.bean.CardInfo
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.staggeredfeed.GetStaggeredLivesUseCaseParams
import com.bralefen.staggeredfeed.InjectHelper
import com.bralefen.staggeredfeed.StaggeredFeedListenerFactory
import com.bralefen.staggeredfeed.StaggeredFeedPresenter

/**
 * 配置双列信息流依赖的用户操作逻辑
 *
 * */

class StaggeredFeedConfiger(classifyIndex: Int) {

    /**
     * Receives feed card clicks; the presenter's positional and tag arguments reach it bundled as
     * one StaggeredFeedStatistic rather than one by one.
     */
    private var mOnFeedClick
            : (Context, BaseFeed, List<BaseFeed>, StaggeredFeedStatistic, GetStaggeredLivesUseCaseParams, Boolean) -> Unit =
        { _, _, _, _, _, _ -> }

    /**
     * Invoked from onCardClick with the card info, which may be null, its position and the page
     * name.
     */
    private var mOnBannerClick
            : (CardInfo?, Int, String) -> Unit =
        { _, _, _ ->
        }

    /**
     * Invoked from onCategoryChanged with the presenter's category, position, target and
     * sub-position, so it fires on category changes as well as on activity taps.
     */
    private var mOnActivityClick
            : (FeedCategory, Int, String, Int, Context) -> Unit =
        { _, _, _, _, _ ->
        }

    /**
     * Invoked from onFocusFeedClick with every argument passed through in the same order.
     */
    private var mGotoVideo
            : (Context, BaseFocusFeed, String, String, List<BaseFeed>, String, Boolean) -> Unit =
        { _, _, _, _, _, _, _ ->
        }

    private var mOnClickDispatchChannelFeed :(StaggeredFeedPresenter.ClickDispatchChannelFeedInfo)->Unit ={ _ -> }

    private var mStartSchool:(Context)->Unit={}

    /**
     * Created once per configurer; its methods read the lambda fields on each call, so replacing a
     * lambda through a setter affects the next event without calling register() again.
     */
    private val listener = object : StaggeredFeedPresenter.Listener {
        override fun onFeedClick(
            feedCategory: FeedCategory,
            categoryPosition: Int,
            positionInPage: Int,
            feedInPage: List<BaseFeed>,
            feed: BaseFeed,
            tag: String,
            from: String,
            tagPosition: Int,
            context: Context,
            isTagBanner: Boolean,
            params: GetStaggeredLivesUseCaseParams,
            enableStreamerPreview: Boolean
        ) {
            // Seven presenter arguments (category, both positions, tag, from, tag position and
            // banner flag) are folded into one StaggeredFeedStatistic; the other five pass through
            // unchanged.
            mOnFeedClick.invoke(
                context,
                feed,
                feedInPage,
                StaggeredFeedStatistic(feedCategory, categoryPosition, positionInPage, tag, from, tagPosition, isTagBanner),
                params,
                enableStreamerPreview
            )
        }

        override fun onCategoryChanged(
            feedCategory: FeedCategory,
            position: Int,
            target: String,
            subPosition: Int,
            context: Context
        ) {
            mOnActivityClick.invoke(feedCategory, position, target, subPosition, context)
        }

        override fun onDispatchChannelClick(clickInfo: StaggeredFeedPresenter.ClickDispatchChannelFeedInfo) {
           mOnClickDispatchChannelFeed.invoke(clickInfo)
        }

        override fun onFocusFeedClick(
            context: Context,
            video: BaseFocusFeed,
            rankName: String,
            offset: String,
            videoList: List<BaseFeed>,
            from: String,
            needsPlayVideo: Boolean
        ) {
            mGotoVideo.invoke(context, video, rankName, offset, videoList, from, needsPlayVideo)
        }

        override fun onCardClick(info: CardInfo?, position: Int, pageName: String) {
            mOnBannerClick.invoke(info, position, pageName)
        }
    }

    fun register() {
        // The factory ignores its context, so every create call hands every presenter the same
        // listener instance.
        InjectHelper.setStaggeredFeedListenerFactory(object : StaggeredFeedListenerFactory {
            override fun create(context: Context): StaggeredFeedPresenter.Listener {
                return listener
            }
        })
        // Passes the lambda held at this moment; if setStartSchool has not run yet, the no-op
        // default is installed.
        InjectHelper.setStartSchool(mStartSchool)
    }

    fun setGotoVideo(gotoVideo: (Context, BaseFocusFeed, String, String, List<BaseFeed>, String, Boolean) -> Unit) {
        mGotoVideo = gotoVideo
    }

    fun setOnActivityClick(onActivityClick: (FeedCategory, Int, String, Int, Context) -> Unit) {
        mOnActivityClick = onActivityClick
    }

    fun setOnBannerClick(onBannerClick: (CardInfo?, Int, String) -> Unit) {
        mOnBannerClick = onBannerClick
    }

    fun setOnClickDispatchChannelFeed(onClickDispatchChannelFeed: (StaggeredFeedPresenter.ClickDispatchChannelFeedInfo) -> Unit) {
        mOnClickDispatchChannelFeed = onClickDispatchChannelFeed
    }

    fun setOnFeedClick(onFeedClick: (Context, BaseFeed, List<BaseFeed>, StaggeredFeedStatistic, GetStaggeredLivesUseCaseParams, Boolean) -> Unit) {
        mOnFeedClick = onFeedClick
    }

    fun setStartSchool(startSchool: (Context) -> Unit) {
        mStartSchool = startSchool
    }
}
