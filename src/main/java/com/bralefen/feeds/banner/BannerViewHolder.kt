/*
 * Drives a looping, auto-scrolling ViewPager banner with a position indicator. setItems stores the
 * list, resets the adapter and indicator, jumps to a middle virtual page (count*200) and starts a
 * 5-second loop. The adapter reports count*401 virtual pages and maps each back to items[position
 * % count], so the banner can be swiped far in both directions. A posted runnable advances one
 * page per interval; touches pause it, it does nothing once the hosting activity is destroyed, and
 * attaching or detaching the view starts or stops it. Page views and click handling come from an
 * Action made by Builder, which falls back to DefaultBannerViewBuilder when no lambda is set.
 */
package com.bralefen.feeds.banner

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.base.BaseActivity
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.feeds.R
import com.bralefen.main.explore.activity.BannerIndicator
import com.bralefen.utils.LivingLog

class BannerViewHolder private constructor(
    val view: View,
    val action: Action
) {
    private val context: Context = view.context
    /**
     * Virtual pager position, not an item index; onPageSelected and scrollToNext both keep it in
     * step with the pager.
     */
    private var currentIndex = 0
    /**
     * How many upcoming getItemPosition calls still answer POSITION_NONE, so pages cached before
     * setItems get rebuilt.
     */
    private var refreshCount = 0

    private val loopRunnable = object : Runnable {
        override fun run() {
            scrollToNext()
            // The loop reposts itself only while the view has a handler and a positive interval;
            // otherwise it stops after this step.
            view.handler
                ?.takeIf { intervalMillis > 0 }
                ?.postDelayed(this, this@BannerViewHolder.intervalMillis)
        }
    }

    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View?) {
            // Each attach restarts with a fixed 5000 ms interval, whatever interval was set
            // before.
            startAutoPlay(5_000)
        }

        override fun onViewDetachedFromWindow(v: View?) {
            stopAutoPlay()
        }
    }

    private val adapter: PagerAdapter = Adapter()
    var items: List<BannerItem> = emptyList()
        private set
    /**
     * Stays -1 until startAutoPlay receives a positive value, which keeps loopRunnable from
     * rescheduling.
     */
    private var intervalMillis = -1L

    val indicator: BannerIndicator = view.findViewById(R.id.banner_indicator)

    private val viewPager = view.findViewById<ViewPager>(R.id.banner_viewpager).apply { adapter = this@BannerViewHolder.adapter }

    /**
     * While false, scrollToNext skips advancing, but the posted loop keeps running and resumes on
     * its own once the finger lifts.
     */
    private var autoPlay = true

    init {
        view.addOnAttachStateChangeListener(attachListener)
        // pause auto-play while the pager is being touched
        viewPager.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> autoPlay = false
                MotionEvent.ACTION_MOVE -> autoPlay = false
                // A cancelled gesture resumes auto-play just like ACTION_UP.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> autoPlay = true
            }
            // Returning false leaves the event to the ViewPager, so swiping still works while this
            // only records the touch state.
            false
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                setCurrentIndex(position)
                val realCount = itemCount
                // Maps the virtual page to an item index, e.g. 3 items and page 601 give indicator
                // position 1.
                indicator.setPosition(position % realCount)
            }
        })
    }


    val itemCount: Int
        get() = items.size

    /**
     * With 3 items this is 600, near the middle of the 1203 pages so about 600 swipes are possible
     * either way; one item (or none) starts at 0.
     */
    val startPosition: Int
        get() {
            return if (itemCount == 1) {
                0
            } else itemCount * 200
        }

    /**
     * Contexts of any other type are treated as active.
     */
    private fun isActivityActive(): Boolean {
        return when (val context = view.context) {
            is BaseFragmentActivity -> !context.isActivityDestroyed()
            is BaseActivity -> !context.destroyed
            else -> true
        }
    }

    fun setCurrentIndex(index: Int) {
        currentIndex = index
    }

    fun scrollToNext() {
        val realCount = itemCount
        if (!isActivityActive() || !autoPlay || realCount <= 0) {
            return
        }
        // Once the last virtual page (count*401-1, e.g. 1202 for 3 items) is reached, the position
        // jumps back to the middle so the next page stays inside the adapter's range.
        if (currentIndex == realCount * 401 - 1) {
            currentIndex = realCount * 200
        }
        val nextItem = currentIndex + 1
        // Setting currentItem also fires onPageSelected, which writes the same position into
        // currentIndex.
        viewPager.currentItem = nextItem
        indicator.setPosition((nextItem) % realCount)
        currentIndex = nextItem
        LivingLog.logInfo(TAG, "$this : $currentIndex")
    }

    /**
     * Non-positive intervals are ignored; stopAutoPlay runs before posting so only one pending
     * loop step exists at a time.
     */
    fun startAutoPlay(millis: Long) {
        if (millis <= 0) {
            return
        }
        autoPlay = true
        this.intervalMillis = millis
        stopAutoPlay()
        view.postDelayed(loopRunnable, millis)
    }

    fun stopAutoPlay() {
        view.removeCallbacks(loopRunnable)
    }

    fun setItems(newItems: List<BannerItem>) {
        this.items = newItems
        // Lets each cached page answer POSITION_NONE once, forcing the pager to recreate it for
        // the new list.
        this.refreshCount = newItems.size
        adapter.notifyDataSetChanged()
        val realCount = newItems.size
        indicator.setCount(realCount)
        viewPager.currentItem = startPosition
        // When the pager stays on page 0 (one item or none), the indicator is reset here directly.
        if (viewPager.currentItem == 0) {
            indicator.setPosition(0)
        }
        startAutoPlay(5000L)
    }

    inner class Adapter : PagerAdapter() {

        /**
         * One item gives one page with no looping, none gives zero pages, otherwise 401 repeats of
         * the list.
         */
        override fun getCount() = if (1 == itemCount) 1 else itemCount * 401

        override fun isViewFromObject(view: View, `object`: Any) = view == `object`

        override fun getItemPosition(`object`: Any): Int {
            if (refreshCount > 0) {
                refreshCount--
                return POSITION_NONE
            }
            return super.getItemPosition(`object`)
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Several virtual pages share one item, e.g. pages 1 and 4 both show items[1] when
            // there are 3 items.
            val activityItem = items[position % itemCount]
            return action.createView(container, activityItem).apply {
                setOnClickListener(clickListener)
                container.addView(this)
                LivingLog.logInfo(TAG, "instantiateItem:$activityItem")
                // The tag lets clickListener find which item a page shows.
                tag = activityItem
                when (activityItem) {
                    is BannerItemImage -> {
                        // Assumes createView returned a SimpleDraweeView for image items; any
                        // other view type fails this cast.
                        loadImage(activityItem, this as SimpleDraweeView)
                    }
                    is BannerItemSongRank -> {
                        bindSongRank(activityItem, this)
                    }
                }
            }
        }

        private fun loadImage(image: BannerItemImage, view: SimpleDraweeView) {
            FrescoImageLoader.getInstance().loadImage(view, image.url, "banner")
        }

        private fun bindSongRank(rank: BannerItemSongRank, view: View) {
            FrescoImageLoader.getInstance().loadImage(view.findViewById(R.id.song_rank_banner), rank.url, "banner")
            val rankList = rank.rankList
            val rankSize = rankList.size
            // Fills up to three fixed slots in order; slots beyond the ranking list's size keep
            // whatever they already show.
            createSongRankHolders(view).forEachIndexed { index, viewHolder ->
                if (index < rankSize) {
                    viewHolder.bind(rankList[index])
                }
            }
        }

        private fun createSongRankHolders(view: View): List<SongRankItemViewHolder> {
            return mutableListOf<SongRankItemViewHolder>().apply {
                add(
                    SongRankItemViewHolder(
                        view.findViewById(R.id.first_avatar),
                        view.findViewById(R.id.first_nickname),
                        view.findViewById(R.id.first_songname),
                    )
                )
                add(
                    SongRankItemViewHolder(
                        view.findViewById(R.id.second_avatar),
                        view.findViewById(R.id.second_nickname),
                        view.findViewById(R.id.second_songname),
                    )
                )
                add(
                    SongRankItemViewHolder(
                        view.findViewById(R.id.third_avatar),
                        view.findViewById(R.id.third_nickname),
                        view.findViewById(R.id.third_songname),
                    )
                )
            }
        }

    }

    class SongRankItemViewHolder(
        private val avatar: SimpleDraweeView,
        private val nickname: TextView,
        private val songname: TextView
    ) {
        fun bind(songRank: SongRank) {
            // An empty avatar url falls back to the bundled default avatar image.
            if (songRank.avatar.isEmpty()) {
                FrescoImageLoader.getInstance().loadImageResource(avatar, R.drawable.default_avatar)
            } else {
                FrescoImageLoader.getInstance().loadImage(avatar, songRank.avatar, "user_avatar")
            }
            nickname.text = songRank.nickname
            songname.text = songRank.songName
        }
    }

    /**
     * Looks the tapped item up in the current list; a tag not found there is ignored, and
     * duplicate entries report the first matching index.
     */
    val clickListener = View.OnClickListener { view ->
        (view.tag as? BannerItem)?.let { item ->
            items.indexOf(item).takeIf { it > -1 }?.also { position ->
                action.onItemClick(view, items[position], position)
            }
        }
    }

    interface Action {
        fun createView(container: ViewGroup, item: BannerItem): View
        fun onItemClick(view: View, activityItem: BannerItem, position: Int)
    }

    /**
     * Holds optional view-creation and click lambdas; a null entry means Builder falls back to
     * DefaultBannerViewBuilder.
     */
    open class AbstractBuilder {
        private var createView: ((ViewGroup, BannerItem) -> View)? = null
        private var onBannerClick: ((View, BannerItem, Int) -> Unit)? = null

        fun setCreateView(createView: (ViewGroup, BannerItem) -> View) {
            this.createView = createView
        }

        protected fun getCreateView() = createView

        protected fun getOnBannerClick() = onBannerClick

        fun setOnBannerClick(onBannerClick: (View, BannerItem, Int) -> Unit) {
            this.onBannerClick = onBannerClick
        }
    }

    class Builder(private val view: View) : AbstractBuilder() {
        /**
         * The lambdas are read on each call rather than at build time, so setters called after
         * build still take effect.
         */
        fun build() = BannerViewHolder(
            view,
            object : Action {
                override fun createView(container: ViewGroup, item: BannerItem): View {
                    // Uses the configured factory if one was set, else the default factory.
                    return (getCreateView() ?: DefaultBannerViewBuilder.defaultCreateView()).invoke(container, item)
                }

                override fun onItemClick(view: View, activityItem: BannerItem, position: Int) {
                    (getOnBannerClick() ?: DefaultBannerViewBuilder.defaultOnBannerClick()).invoke(
                        view,
                        activityItem,
                        position
                    )
                }

            }
        )
    }


    companion object {
        private const val TAG = "BannerViewHolder"
    }
}
