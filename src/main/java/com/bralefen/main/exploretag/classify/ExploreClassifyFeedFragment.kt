/*
 * A deprecated staggered-feed fragment for one explore category that adds two plugins to the base
 * feed. `DSPPlugin` tracks how long feed items stay on screen and reports them to
 * `DisplayStatisticRouter` under the category's rank name. `LiveSchedulePlugin` submits schedule
 * info for the loaded items whenever scrolling settles. `onAttach` installs the presenter listener
 * factory and the schools-page action in the global `InjectHelper` before the base class attaches.
 * `onCreate` builds the plugins, and visibility hints and `onStop` drive the statistic plugin's
 * show, hide and final report. `createInstance` packs the category, its sub-categories as
 * `FeedCategory` entries and the display flags into the fragment's arguments.
 */
package com.bralefen.main.exploretag.classify

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean
import com.bralefen.main.TabFragListener
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.schedule.ScheduleUtils
import com.bralefen.main.statistic.DisplayStatisticManagerImpl
import com.bralefen.main.statistic.DisplayStatisticRouter
import com.bralefen.school.ui.SchoolsActivity
import com.bralefen.staggeredfeed.AbstractStaggeredFeedPlugin
import com.bralefen.staggeredfeed.BaseFeedItem
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.staggeredfeed.InjectHelper
import com.bralefen.staggeredfeed.StaggeredFeedFragment
import com.bralefen.staggeredfeed.StaggeredFeedListenerFactory
import com.bralefen.staggeredfeed.StaggeredFeedPlugin
import com.bralefen.staggeredfeed.StaggeredFeedPresenter
import com.bralefen.staggeredfeed.StaggeredFeedViewHolder
import com.bralefen.staggeredfeed.StaggeredFeedWithTitleViewHolder
import com.bralefen.staggeredfeed.sub.feed.ShowConfig
import com.bralefen.staggeredfeed.sub.pk.PKFeedAdapter
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.LivingLog

@Deprecated("使用com.bralefen.home.classify.ExploreClassifyFeedFragment")
class ExploreClassifyFeedFragment : StaggeredFeedFragment(), TabFragListener {
    private var dspPlugin: DSPPlugin? = null
    private var userId: String? = null

    /**
     * This is read fresh on each call and is null while the category bean or its rank name is
     * missing; the statistic plugin uses it as the router key.
     */
    fun getRankName(): String? {
        return getCategoryBean()?.rank_name
    }

    /**
     * Any visibility change, whether shown or hidden, refreshes the feed.
     */
    override fun onTabVisible(isVisible: Boolean) {
        refreshFeed()
    }

    override fun getCount(): Int {
        return getFeedCount()
    }

    override fun onAttach(context: Context) {
        // `InjectHelper` settings are global, so whichever instance attached last decides the
        // factory and the schools action. Both are set before `super.onAttach` runs.
        InjectHelper.let {
            it.setListenerFactory(object : StaggeredFeedListenerFactory {
                override fun createListener(context: Context): StaggeredFeedPresenter.Listener {
                    // Every context gets the same `StaggeredListenerImpl` object.
                    return StaggeredListenerImpl
                }
            })
            it.setOpenSchoolsAction { con ->
                val intent = Intent(con, SchoolsActivity::class.java)
                // The lambda's context launches the activity, so the fragment itself is not held.
                if (con !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                con.startActivity(intent)
            }
        }
        // The uid is read once at attach and reused by every schedule submission from this
        // fragment.
        userId = UserUtilsLite.getUid()
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing category or rank name becomes an empty tag.
        val rankName = getCategoryBean()?.rank_name ?: ""
        val dspPlugin = DSPPlugin(rankName)
        // A visibility hint that arrived before `onCreate` found `dspPlugin` null and was dropped,
        // so a visible fragment replays `onShow` here.
        if (userVisibleHint) {
            dspPlugin.onShow()
        }
        val plugins = arrayListOf<StaggeredFeedPlugin>(
            LiveSchedulePlugin(),
            dspPlugin
        )
        setPlugins(plugins)
        this.dspPlugin = dspPlugin
    }

    override fun onStop() {
        super.onStop()
        // Leaving the foreground reports every attached item at once and then finishes the manager
        // for this rank name.
        dspPlugin?.reportVisibleItems(getRecyclerView())
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            dspPlugin?.onShow()
        } else {
            dspPlugin?.onHide()
        }
    }

    override fun onTabChanged(isVisible: Boolean) {

    }

    override fun onRefresh() {

    }

    /**
     * Attaching a holder queues an appear item, detaching it reports the item with its start time
     * and the detach time, and a data change followed by a layout flushes pending items. `tag` is
     * fixed at creation, while most router calls read `getRankName()` at call time.
     */
    inner class DSPPlugin(rankName: String) : AbstractStaggeredFeedPlugin() {
        private val tag = rankName
        private val statisticRouter = DisplayStatisticRouter.getInstance()
        private var visible = false
        /**
         * This skips the flush for the first data load only.
         */
        private var firstLayout = true
        /**
         * Set by `onDataSetChanged` and cleared by the next qualifying layout, so each data change
         * causes at most one flush.
         */
        private var pendingDisplay = false

        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            // Runs only on the first finished, non-pre-layout pass after a data change. The
            // initial load keeps pending items; later reloads flush them.
            if (pendingDisplay && !state.f()) {
                // For example, an initial load followed by one refresh: the first layout only
                // clears `firstLayout`, and the refresh's layout calls `flushAndClear` once.
                if (firstLayout) {
                    firstLayout = false
                } else {
                    statisticRouter.flushAndClear(getRankName())
                }
                pendingDisplay = false
            }
        }

        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            if (holder !is FeedViewHolder) return
            // A holder type with no tjdot array reports nothing.
            val tjDots = extractTjdots(holder) ?: return
            // A PK holder can yield several tjdots, and each becomes its own report item; null
            // entries are sent as empty strings.
            tjDots.forEach { tjDot ->
                val reportItem = DisplayStatisticManagerImpl.ReportItem(
                    holder.startTime,
                    System.currentTimeMillis(),
                    tag,
                    tjDot ?: ""
                )
                statisticRouter.reportItem(reportItem)
                LivingLog.logInfo("StaggeredFeedFragment", "onViewDetachedFromWindow ${holder.adapterPosition}")
            }
        }

        override fun onDataSetChanged() {
            super.onDataSetChanged()
            pendingDisplay = true
        }

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            super.onViewAttachedToWindow(holder)
            if (holder !is FeedViewHolder) return
            val tjDots = extractTjdots(holder) ?: return
            tjDots.forEach { tjDot ->
                holder.resetStartTime()
                val reportItem = DisplayStatisticManagerImpl.ReportItem(
                    holder.startTime,
                    System.currentTimeMillis(),
                    tag,
                    tjDot ?: ""
                )
                LivingLog.logInfo("StaggeredFeedFragment", "onViewAttachedToWindow")
                // Adding the appear item is posted to the item view's queue, so it runs after the
                // current attach pass, and `getRankName()` is read when the post runs.
                holder.itemView.post {
                    statisticRouter.addAppearItem(getRankName(), reportItem)
                }
            }
        }

        /**
         * Only children currently attached to the RecyclerView are walked. Each is reported
         * immediately with now as its end time, and then the manager is finished with the current
         * `visible` flag. A null view skips both steps.
         */
        fun reportVisibleItems(recyclerView: RecyclerView?) {
            if (recyclerView == null) {
                return
            }
            val count = recyclerView.childCount
            for (i in 0 until count) {
                val viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
                if (viewHolder is FeedViewHolder) {
                    val tjDots = extractTjdots(viewHolder) ?: continue
                    for (tjDot in tjDots) {
                        val reportItem = DisplayStatisticManagerImpl.ReportItem(
                            viewHolder.startTime,
                            System.currentTimeMillis(),
                            getRankName(),
                            tjDot ?: ""
                        )
                        statisticRouter.reportItemNow(reportItem)
                    }
                }
            }
            statisticRouter.finishManager(getRankName(), visible)
        }

        /**
         * 提取 tjdot
         */
        private fun extractTjdots(holder: FeedViewHolder) : Array<String?>? {
            // Plain and titled staggered holders give a one-element array that may hold null, PK
            // holders supply their own array, and any other holder type gives null.
            var tjDots: Array<String?>? = null
            if (holder is StaggeredFeedViewHolder) {
                tjDots = arrayOfNulls<String>(1)
                tjDots[0] = holder.feedItem?.tjdot
            } else if (holder is StaggeredFeedWithTitleViewHolder) {
                tjDots = arrayOfNulls<String>(1)
                tjDots[0] = holder.feedItem?.tjdot
            } else if (holder is PKFeedAdapter.PKFeedViewHolder) {
                tjDots = holder.getTjdots()

            }
            return tjDots
        }

        /**
         * Hiding flushes pending items under the current rank name.
         */
        fun onHide() {
            visible = false
            statisticRouter.flushAndClear(getRankName())
        }

        fun onShow() {
            // visible stays true for finishManager until onHide resets it.
            visible = true
            // Upload is enabled under the creation-time `tag`, while the flush and finish calls
            // use `getRankName()`, which is null wherever `tag` fell back to an empty string.
            statisticRouter.enableUpload(tag)
        }
    }

    inner class LiveSchedulePlugin : AbstractStaggeredFeedPlugin() {
        override fun onScrolled(view: RecyclerView?, dx: Int, dy: Int) {
            // RecyclerView reports zero deltas after a layout that involved no scrolling, so a
            // fresh layout also submits schedule info.
            if (dx == 0 && dy == 0) {
                reportSchedule()
            }
        }

        override fun onScrollStateChanged(rv: RecyclerView?, newState: Int) {
            // 0 is `RecyclerView.SCROLL_STATE_IDLE`, so submission happens once scrolling stops.
            if (newState == 0) {
                reportSchedule()
            }
        }

        private fun reportSchedule() {
            // Any exception from building or submitting the list is logged and swallowed, so
            // scroll handling is never interrupted.
            try {
                // With no presenter the list is null and null is submitted; items that are not
                // `BaseFeedItem` are dropped.
                val data = getPresenter()?.getItems()
                val scheduleInfos: List<ScheduleUtils.ScheduleInfo>? = let {
                    var infos = data?.map {
                        if (it is BaseFeedItem) {
                            ScheduleUtils.ScheduleInfo(it.sn, it.channel, it.usign)
                        } else null
                    }?.filterNotNull()
                    infos
                }
                ScheduleUtils.submitSchedule(scheduleInfos, userId)
            } catch (e: Exception) {
                LivingLog.logMessage("schedule on focus failed ${e.message}")
            }
        }
    }

    companion object {
        /**
         * This single pool lives in the companion object and is shared by every instance. Each
         * call caps how many recycled views of one view type the pool keeps.
         */
        private val recycledViewPool = RecyclerView.RecycledViewPool().apply {
            setMaxRecycledViews(4, 1)
            setMaxRecycledViews(1, 1)
            setMaxRecycledViews(3, 2)
            setMaxRecycledViews(2, 8)
        }

        @JvmStatic
        fun clearRecycledViewPool() {
            // This empties the shared pool for every instance at once.
            recycledViewPool.clear()
        }

        /**
         * @param titleCategoryBean 标题栏数据, 包括子分类
         * @param position tab位置
         * @param isTagBanner 是否是专题
         * @param feedTagName 专题名, 不是专题传空
         * @param showConfig 实际效果控制
         */
        @JvmStatic
        @JvmOverloads
        fun createInstance(
                titleCategoryBean: TitleCategoryBean, position: Int, isTagBanner: Boolean = false,
                feedTagName: String? = "",
                showConfig: ShowConfig = ShowConfig.DEFAULE_SHOWCONFIG,
                isShowNotLike: Boolean = false
        ): ExploreClassifyFeedFragment {
            // `buildCategories` returns null only for a null bean, which the non-null parameter
            // rules out, so the `!!` below holds.
            val feedCategoryList = buildCategories(titleCategoryBean, feedTagName)
            val feedFragment = ExploreClassifyFeedFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("key_feed_category_list", ArrayList(feedCategoryList!!))
            bundle.putParcelable("key_category", titleCategoryBean)
            bundle.putInt("key_tag_position", position)
            // 30000L is 30 seconds, stored under the data-validity key.
            bundle.putLong("key_data_validate_time", 30000L)
            bundle.putBoolean("key_is_tag_banner", isTagBanner)
            bundle.putParcelable("key_feed_grid_show_config", showConfig)
            bundle.putBoolean("key_show_not_like", isShowNotLike)
            feedFragment.arguments = bundle
            return feedFragment
        }

        /**
         * 根据标题分类, 转换为 [FeedCategory]
         */
        fun buildCategories(titleCategoryBean: TitleCategoryBean?, feedTagName: String?): List<FeedCategory>? {
            if (titleCategoryBean == null) return null
            val subCategories = titleCategoryBean.sub
            val list = ArrayList<FeedCategory>()
            // With no sub-categories, the bean itself becomes the single `FeedCategory`. Otherwise
            // each sub-category becomes one entry and the parent is left out; for example, subs X
            // and Y give two entries, X then Y. Null strings become empty, and every entry shares
            // `feedTagName`.
            if (subCategories == null || subCategories.isEmpty()) {
                val fd = FeedCategory(titleCategoryBean.name ?: "", titleCategoryBean.rank_name ?: "",
                        feedTagName ?: "", titleCategoryBean.card_name ?: "", titleCategoryBean.type)
                list.add(fd)
            } else {
                subCategories.forEach { cb ->
                    val fd = FeedCategory(cb.name ?: "", cb.rank_name ?: "",
                            feedTagName ?: "", cb.card_name ?: "", cb.type)
                    list.add(fd)
                }
            }
            return list
        }
    }
}
