/*
 * Drives a two-column hot feed: it fetches pages through a use case, holds the shown feed list,
 * the paging cursor and a has-more flag, and hands results to an attached view manager. attachView
 * and start must run before any other call, because viewManager, hotName and liveStatistic are
 * lateinit. A refresh replaces the list, while load-more and remote replacement append to it.
 * Disliked feeds are kept apart and sent back in requests, and page, display and click events go
 * to the statistic router keyed by hotName.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.home.notlike.NotLikeHandler
import com.bralefen.home.notlike.NotLikeParams
import com.bralefen.home.notlike.NotLikeResult
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map
import com.bralefen.main.schedule.ScheduleUtils
import com.bralefen.main.statistic2.DisplayStatisticRouter
import com.bralefen.statistics.Events
import com.bralefen.user.UserUtilsLite

class PresenterImpl(
        hotUseCase: UseCase<HotFeedResult, HotFeedParams>,
        postNotLikeUseCase: UseCase<NotLikeResult, NotLikeParams>,
        statisticRouter: DisplayStatisticRouter
) : Contract.Presenter {
    private val hotFeedUseCase = hotUseCase
    private val notLikeUseCase = postNotLikeUseCase
    private val statisticRouter = statisticRouter

    private var feeds = listOf<BaseFeed>()
    private val fromTag = Events.VideoFrom.EXPLORE_HOT_TWO_COLUMN.name
    /**
     * Grows with every reportNotLike and is sent with the shown feeds as currentFeeds in later
     * requests.
     */
    private val dislikedFeeds = arrayListOf<BaseFeed>()

    lateinit var viewManager: Contract.ViewManager
    private var cursor: String? = null
    private var hasMore = false
    private lateinit var liveStatistic: HotLiveStatistic
    private var refreshing = false
    lateinit var hotName: String
        private set

    /**
     * Shown feeds first, then disliked ones, so a disliked feed still in feeds appears twice.
     */
    private val mergedFeeds: List<BaseFeed>
        get() = feeds + dislikedFeeds

    /**
     * Links list indices to adapter positions through the view manager; positionOf gives -1 for a
     * feed that has no HotItem form.
     */
    private val notLikeHelper: NotLikeHandler.NotLikeHelper<BaseFeed> = object : NotLikeHandler.NotLikeHelper<BaseFeed> {
        override fun mapPosition(index: Int) = viewManager.findAdapterPosition(index)

        override fun positionOf(item: BaseFeed): Int {
            return item.toHotItem()?.let {
                viewManager.findItemPosition(it)
            } ?: -1
        }

    }

    /**
     * Builds a new list on each read, holding only the LiveFeed entries in list order.
     */
    override val liveFeeds: List<LiveFeed>
        get() {
            val list = arrayListOf<LiveFeed>()
            feeds.forEach {
                if (it is LiveFeed) {
                    list.add(it)
                }
            }
            return list
        }

    override val count: Int
        get() = feeds.size

    override val hasMoreFeeds: Boolean
        get() = hasMore

    override val hotLiveStatistic: HotLiveStatistic
        get() = liveStatistic

    /**
     * An out-of-range index yields null, so the report methods drop the event instead of throwing;
     * with 5 feeds, index 5 gives null.
     */
    private fun getTjdotAt(index: Int): String? {
        val count = feeds.size
        return if (index < 0 || count <= index) {
            null
        } else {
            feeds[index].tjdot
        }
    }

    /**
     * Feeds with no HotItem form are skipped on both sides, so the diff covers only items the view
     * can show.
     */
    private fun notifyFeedsChanged(old: List<BaseFeed>, new: List<BaseFeed>) {
        val oldItems = arrayListOf<HotItem>().apply {
            old.forEach {
                it.toHotItem()?.also { item -> plusAssign(item) }
            }
        }

        val newItems = arrayListOf<HotItem>().apply {
            new.forEach {
                it.toHotItem()?.also { item -> plusAssign(item) }
            }
        }

        viewManager.updateListWithDiff(oldItems, newItems)
    }

    /**
     * A Boolean argument picks this member over the standard apply. With 10 shown feeds and an
     * 8-feed page, false gives 18 feeds, while true keeps only the 8 and also updates isRecommend,
     * which needs start to have run.
     */
    private fun HotResultWithHotItem.apply(refresh: Boolean) {
        this@PresenterImpl.cursor = this.cursor
        this@PresenterImpl.hasMore = this.hasMore
        this@PresenterImpl.feeds = if (refresh) {
            this@PresenterImpl.liveStatistic = this@PresenterImpl.liveStatistic.copy(isRecommend = this.isFromCache)
            this.feeds
        } else {
            this@PresenterImpl.feeds + this.feeds
        }
    }

    /**
     * Used by loadMore; isRefresh repeats the flag stored by the last refresh call.
     */
    override fun buildFeedParams(): HotFeedParams = HotFeedParams(
            name = hotName,
            offset = cursor,
            currentFeeds = mergedFeeds,
            isRefresh = refreshing
    )

    /**
     * The index must be valid for feeds. The feed stays in feeds, and only a failed request
     * reaches the view.
     */
    override fun reportNotLike(index: Int) {
        val feed = feeds[index]
        dislikedFeeds.add(feed)
        val params = NotLikeParams(feed.relateid, feed.authorId)
        notLikeUseCase.execute(params) {
            it.fold({ failure ->
                viewManager.showNetworkError(failure)
            }, {})
        }
    }

    override fun attachView(viewManager: Contract.ViewManager) {
        this.viewManager = viewManager
    }

    override fun start(hotName: String, tagPosition: Int, shouldReport: Boolean) {
        this.hotName = hotName
        this.liveStatistic = HotLiveStatistic(hotName, fromTag, false, tagPosition)
        statisticRouter.onPageShow(hotName, shouldReport)
    }

    /**
     * 替换 from 位置的内容：本地无法替换时请求接口补充，请求失败则直接移除该位置
     */
    override fun replaceAt(from: Int, to: Int) {
        // Either index outside the list makes the call do nothing.
        if (from !in feeds.indices || to !in feeds.indices) {
            return
        }

        // Keeps the pre-replacement list so the view can diff old against new items.
        val localFeeds = feeds

        val helper = NotLikeHandler(localFeeds, from, to, notLikeHelper, 4)

        // A null result means no local replacement, which leads to the remote request below.
        val replacedFeeds = helper.replace()

        if (replacedFeeds != null) {
            feeds = replacedFeeds
            notifyFeedsChanged(localFeeds, replacedFeeds)
        } else {
            // 本地没有可替换的内容，请求接口获取
            hotFeedUseCase.execute(HotFeedParams(name = hotName, offset = cursor, currentFeeds = mergedFeeds)) {
                // A refresh or load-more may have changed the list meanwhile: the disliked feed is
                // replaced in the list shown now, and not at all once a refresh has dropped it.
                val shownFeeds = feeds
                // Matches by identity, so an equal but distinct feed object from a refresh does
                // not count.
                val at = shownFeeds.indexOfFirst { feed -> feed === localFeeds[from] }
                if (at < 0) return@execute
                val shownHelper = NotLikeHandler(shownFeeds, at, to, notLikeHelper, 4)
                it.map { hotResult ->
                    val list = hotResult.data.toMutableList()
                    // The same mutable list then becomes the result's data, so whatever
                    // replaceWith leaves in it is appended by apply(false) below.
                    feeds = shownHelper.replaceWith(list)
                    notifyFeedsChanged(shownFeeds, feeds)

                    hotResult.copy(data = list).toHotResultWithItems()
                }.fold({
                    // When the request fails, the disliked feed is removed from the shown list, so
                    // the list shrinks by one instead of keeping it.
                    feeds = shownFeeds.toMutableList().also { list -> list.removeAt(at) }
                    notifyFeedsChanged(shownFeeds, feeds)
                }, {
                    // Appends the remaining fetched feeds and moves cursor and hasMore forward,
                    // like a load-more.
                    it.apply(false)

                    viewManager.showLoadMoreItems(it.hotItems, it.hasMore)
                })
            }
        }
    }

    override fun getItem(index: Int) = feeds[index]

    override fun loadMore() {
        // On failure cursor, hasMore and feeds keep their values, so a later call retries from the
        // same offset.
        hotFeedUseCase.execute(buildFeedParams()) {
            it.map {
                it.toHotResultWithItems()
            }.fold({
                viewManager.showLoadMoreFailed(it)
            }, {
                it.apply(false)
                // Schedules only the newly fetched page, not the whole list.
                ScheduleUtils.scheduleFeeds(it.feeds, UserUtilsLite.getUid())
                viewManager.showLoadMoreItems(it.hotItems, it.hasMore)
            })
        }
    }

    override fun refresh(refresh: Boolean) {
        // Stored so later load-more params carry the same flag.
        refreshing = refresh
        // No offset or currentFeeds is sent, so the result is a fresh first page.
        hotFeedUseCase.execute(HotFeedParams(name = hotName, isRefresh = refresh)) {
            it.map {
                it.toHotResultWithItems()
            }.fold({
                viewManager.onRefreshFailed(it)
            }, {
                it.apply(true)

                statisticRouter.onRefresh(hotName)

                viewManager.showRefreshedItems(it.hotItems, it.hasMore)
            })
        }
    }

    override fun onDestroy() {
        statisticRouter.onPageDestroy(hotName)
    }

    override fun onResume() {
        // 如果是第一次加载，则触发加载
        if (feeds.isEmpty()) {
            // This also fires again on each resume while a refresh has returned no feeds.
            refresh(false)
        }
    }

    override fun onVisibleChanged(visible: Boolean) {
        if (visible) {
            statisticRouter.onPageShow(hotName, true)
        }
    }

    override fun reportDisplay(index: Int) {
        val tjDot = getTjdotAt(index)
        // No event is sent when the index has no tjdot.
        tjDot?.let { statisticRouter.onItemDisplay(hotName, it) }
    }

    override fun reportClick(index: Int) {
        val tjDot = getTjdotAt(index)
        tjDot?.let { statisticRouter.onItemClick(hotName, it) }
    }

    override fun onShown() {
        // Each call reports a page show, with the report flag set.
        statisticRouter.onPageShow(hotName, true)
        // 进入页面也需要调度直播间
        ScheduleUtils.scheduleFeeds(feeds.filterIsInstance(LiveFeed::class.java), UserUtilsLite.getUid())
    }
}
