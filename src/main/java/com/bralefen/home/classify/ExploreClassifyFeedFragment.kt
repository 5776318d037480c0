/*
 * A staggered-feed fragment for one explore category tab: the factory turns a TitleCategoryBean
 * into feed categories and packs them, with display options, into the fragment arguments. On
 * attach it records the current uid and installs a schedule callback. On create it registers two
 * plugins: one reports row display statistics through DisplayStatisticRouter, keyed by the
 * category's rank name, and the other submits schedule info for the presenter's items when
 * scrolling settles. Exposure can arrive through the visibility hint before or after onCreate, so
 * both paths feed the same DSPPlugin flag.
 */
package com.bralefen.home.classify

import android.content.Context
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.main.TabFragListener
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.schedule.ScheduleUtils
import com.bralefen.main.statistic.DisplayStatisticManagerImpl
import com.bralefen.main.statistic.DisplayStatisticRouter
import com.bralefen.staggeredfeed.AbstractStaggeredFeedPlugin
import com.bralefen.staggeredfeed.BaseFeedItem
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.staggeredfeed.R
import com.bralefen.staggeredfeed.StaggeredFeedFragment
import com.bralefen.staggeredfeed.StaggeredFeedViewHolder
import com.bralefen.staggeredfeed.StaggeredFeedWithTitleViewHolder
import com.bralefen.staggeredfeed.sub.feed.InjectHelper
import com.bralefen.staggeredfeed.sub.feed.ScheduleInterface
import com.bralefen.staggeredfeed.sub.feed.ShowConfig
import com.bralefen.staggeredfeed.sub.pk.PKFeedAdapter
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.LivingLog

class ExploreClassifyFeedFragment : StaggeredFeedFragment(), TabFragListener {

    companion object {

        // 各类型 ViewHolder 的最大缓存数量
        private val mViewPool = RecyclerView.RecycledViewPool().apply {
            // The pool lives in the companion object, so one instance and its caps are shared by
            // every fragment of this class.
            setMaxRecycledViews(4, 1)
            setMaxRecycledViews(1, 1)
            setMaxRecycledViews(3, 2)
            setMaxRecycledViews(2, 8)
        }

        /** Drops the cached rows of every instance (the explore container stopped). */
        @JvmStatic
        fun clearRecycledViewPool() {
            mViewPool.clear()
        }

        @JvmOverloads
        @JvmStatic
        fun createWithArguments(
                titleCategoryBean: TitleCategoryBean,
                position: Int,
                isTagBanner: Boolean = false, uid: String? = "",
                showConfig: ShowConfig = ShowConfig.DEFAULE_SHOWCONFIG,
                showNotLike: Boolean = false,
                marginBottom: Int = 0
        ): ExploreClassifyFeedFragment {
            // The titleCategoryBean parameter is non-null and buildCategories returns null only
            // for a null bean, so the !! below cannot fail here. The data validate time stored
            // below is 1000 × 30 = 30,000 ms.
            val categories = buildCategories(titleCategoryBean, uid)
            return ExploreClassifyFeedFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("key_feed_category_list", ArrayList(categories!!))
                    putParcelable("key_category", titleCategoryBean)
                    putInt("key_tag_position", position)
                    putLong("key_data_validate_time", 1000L * 30)
                    putBoolean("key_is_tag_banner", isTagBanner)
                    putParcelable("key_feed_grid_show_config", showConfig)
                    putBoolean("key_show_not_like", showNotLike)
                    putInt("key_margin_bottom", marginBottom)
                }
            }
        }

        /**
         * Returns null for a null bean. With no sub-categories the bean itself becomes the single
         * category. Otherwise each sub becomes one category and the parent bean is left out, so a
         * bean with three subs gives three entries. Null strings are stored as empty strings.
         */
        fun buildCategories(bean: TitleCategoryBean?, uid: String?): List<FeedCategory>? {
            if (bean == null) {
                return null
            }
            val subCategories = bean.sub
            return ArrayList<FeedCategory>().apply {
                if (subCategories == null || subCategories.size == 0) {
                    add(FeedCategory(bean.name
                            ?: "", bean.rank_name ?: "", uid ?: "", bean.card_name ?: "", bean.type))
                } else {
                    subCategories.forEach {
                        this@apply.add(FeedCategory(it.name ?: "", it.rank_name
                                ?: "", uid ?: "", it.card_name ?: "", it.type))
                    }
                }
            }
        }

        fun getFeedLayoutId(): Int {
            return R.id.feed_layout
        }

    }

    /**
     * Returns null when the fragment has no category.
     */
    fun getRankName(): String? {
        return getCategory()?.rank_name
    }

    private var dspPlugin: DSPPlugin? = null

    private var uid: String? = null

    /**
     * Refreshes on every visibility change, whether the tab became visible or hidden.
     */
    override fun onTabVisibilityChanged(selected: Boolean) {
        refresh()
    }

    override fun onTabSelectedChanged(selected: Boolean) {
    }

    override fun onTabUnselected() {
    }

    override fun getCount(): Int {
        return getFeedCount()
    }

    override fun onAttach(context: Context) {
        // The uid is read before super.onAttach, so it is available to anything that runs during
        // attach. LiveSchedulePlugin later submits schedules with it.
        uid = UserUtilsLite.getUid()
        // Each attach installs a new callback, which forwards focused feeds to
        // ScheduleUtils.scheduleFeeds.
        InjectHelper.setScheduleInterface(object : ScheduleInterface {
            override fun onScheduleFocus(focusInfos: List<BaseFeed>, uid: String) {
                ScheduleUtils.scheduleFeeds(focusInfos, uid)
            }
        })
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The plugin tag is fixed here as the rank name, or an empty string. If the visibility
        // hint arrived before onCreate, setUserVisibleHint found no plugin to mark, so exposure is
        // applied here instead.
        val dspPlugin = DSPPlugin(getCategory()?.rank_name ?: "").apply {
            if (userVisibleHint) markExposed()
        }
        setPlugins(listOf(LiveSchedulePlugin(), dspPlugin))
        this.dspPlugin = dspPlugin
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after super.onDestroy. Rows still on screen are reported at that point, and
        // then the router's manager is finished.
        dspPlugin?.reportVisibleItems(getFeedView().getRecyclerView())
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            dspPlugin?.markExposed()
        }
    }

    /**
     * Reports display statistics for feed rows. Rows are registered as they attach, reported when
     * recycled, and flushed after data changes. The tag given here is attached to the report items
     * it builds.
     */
    internal inner class DSPPlugin(private val tag: String) : AbstractStaggeredFeedPlugin() {
        private val router: DisplayStatisticRouter = DisplayStatisticRouter.getInstance()
        /**
         * pendingReport is set by a data change and cleared by the next real layout. firstLayout
         * skips the flush for the first such layout. exposed is passed to finishManager.
         */
        private var pendingReport: Boolean = false
        private var exposed: Boolean = false
        private var firstLayout: Boolean = true

        override fun onDataSetChanged() {
            super.onDataSetChanged()
            pendingReport = true
        }

        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            // Pre-layout passes are ignored so that the flush runs once, on the real layout that
            // follows a data change. The first such layout only clears firstLayout, so
            // reportHidden does not run for it.
            if (pendingReport && !state.isPreLayout) {
                if (firstLayout) {
                    firstLayout = false
                } else {
                    reportHidden()
                }
                pendingReport = false
            }
        }

        /**
         * Each recycled FeedViewHolder (its row left the screen) sends one report item per tjdot,
         * from holder.startTime to now. Null tjdots are sent as empty strings rather than skipped.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            super.onViewRecycled(holder)
            if (holder !is FeedViewHolder) {
                return
            }
            val tjdots = extractTjdots(holder)
            if (tjdots != null) {
                tjdots.forEach {
                    val display = DisplayStatisticManagerImpl.ReportItem(holder.startTime, System.currentTimeMillis(), tag, it
                            ?: "")
                    router.reportItem(display)
                    LivingLog.d("StaggeredFeedFragment", "onViewDetachedFromWindow " + holder.adapterPosition)
                }
            }
        }

        /**
         * The start time is reset before each item is built, so the recorded appearance starts at
         * attach time. addAppearItem is posted to the item view and runs after the current frame
         * work.
         */
        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            super.onViewAttachedToWindow(holder)
            if (holder !is FeedViewHolder) {
                return
            }
            val tjdots = extractTjdots(holder)
            if (tjdots != null) {
                tjdots.forEach {
                    holder.resetStartTime()
                    val display = DisplayStatisticManagerImpl.ReportItem(holder.startTime, System.currentTimeMillis(), tag, it
                            ?: "")
                    LivingLog.d("StaggeredFeedFragment", "onViewAttachedToWindow")
                    holder.itemView.post {
                        router.addAppearItem(getRankName(), display)
                    }
                }
            }
        }

        override fun onFeedBound(liveFeed: BaseFeed) {
            super.onFeedBound(liveFeed)
            // Blank or null tjdots are not reported. A reported bind gets a fixed one-second span
            // ending now, so binding at now = 5000 gives the range 4000 to 5000.
            val tjdot = liveFeed.tjdot?.takeUnless { it.isBlank() }
            if (tjdot != null) {
                val currentTimeMillis = System.currentTimeMillis()
                val display = DisplayStatisticManagerImpl.ReportItem(currentTimeMillis - 1000, currentTimeMillis, tag, tjdot)
                router.reportItem(display)
            }
        }

        /**
         * The two staggered holder types give a one-element array that may hold null. A PK holder
         * supplies its own array. Any other holder gives null, which makes the callers report
         * nothing for it.
         */
        private fun extractTjdots(holder: FeedViewHolder): Array<String?>? {
            return when (holder) {
                is StaggeredFeedViewHolder -> {
                    arrayOf(holder.feedItem?.tjdot)
                }
                is StaggeredFeedWithTitleViewHolder -> {
                    arrayOf(holder.getFeedItem()?.tjdot)
                }
                is PKFeedAdapter.PKFeedViewHolder -> {
                    holder.tjdots
                }
                else -> null
            }
        }

        /**
         * A null view returns early, and in that case finishManager is not called. Children that
         * are not FeedViewHolders are skipped. Each tjdot is sent with reportItemNow, from
         * holder.startTime to now, using the current rank name rather than the tag. After the
         * loop, finishManager receives the exposed flag.
         */
        internal fun reportVisibleItems(recyclerView: RecyclerView?) {
            if (recyclerView == null) {
                return
            }
            val childCount: Int = recyclerView!!.getChildCount()
            for (i in 0 until childCount) {
                val holder = recyclerView!!.getChildViewHolder(recyclerView!!.getChildAt(i)) as? FeedViewHolder ?: continue
                val tjdots = extractTjdots(holder)
                if (tjdots != null) {
                    tjdots.forEach {
                        val display = DisplayStatisticManagerImpl.ReportItem(holder.startTime, System.currentTimeMillis(), getRankName(), it
                                ?: "")
                        router.reportItemNow(display)
                    }
                }
            }
            router.finishManager(getRankName(), exposed)
        }

        internal fun reportHidden() {
            // Flushes and clears what the router holds for the current rank name.
            router.flushAndClear(getRankName())
        }

        /**
         * The flag only ever goes from false to true. enableUpload is still called with the tag on
         * every call.
         */
        internal fun markExposed() {
            exposed = true
            router.enableUpload(tag)
        }

    }

    /**
     * Sends schedule info for the current feed items each time the list settles.
     */
    internal inner class LiveSchedulePlugin : AbstractStaggeredFeedPlugin() {

        override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                reportFocusSchedule()
            }
        }


        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            // RecyclerView also dispatches onScrolled with zero deltas after a layout pass, so
            // this submits when content changes without a scroll.
            if (dx == 0 && dy == 0) {
                reportFocusSchedule()
            }
        }

        private fun reportFocusSchedule() {
            try {
                // Items that are not BaseFeedItem map to null, which keeps the list the same
                // length and order as the presenter's items. With no presenter, null is submitted.
                // Any exception is logged and not rethrown.
                val focusInfos = getPresenter()?.getItems()?.map {
                    if (it is BaseFeedItem) {
                        ScheduleUtils.ScheduleInfo(it.sn, it.channel, it.usign)
                    } else {
                        null
                    }
                }?.toList()
                ScheduleUtils.submitSchedule(focusInfos, uid)
            } catch (e: Exception) {
                LivingLog.logMessage("schedule on focus failed ${e.message}")
            }
        }
    }
}

/**
 * Creates a configurer for i and applies the init block to it. It registers only after the block
 * returns, so every setting made in the block is in place at registration.
 */
fun configureStaggeredFeed(i: Int, init: StaggeredFeedConfiger.() -> Unit) {
    val staggeredFeedConfiger = StaggeredFeedConfiger(i)
    staggeredFeedConfiger.init()
    staggeredFeedConfiger.register()
}
