/*
 * Builds and drives a two-column staggered feed list as the view half of a presenter contract. The
 * constructor, setPresenter, setPlugins and setConfig only store values; takeViews then reads them
 * to build the adapter, layout manager, decoration and the optional floating button, so they must
 * run first. Paging requests from the list wrapper go to the presenter, and item callbacks from
 * the adapter are forwarded to it. Scroll, data-change and layout events go to every plugin, and
 * app bar offsets move the floating button.
 */
package com.bralefen.staggeredfeed.sub.feed

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.engine.imageloader.FrescoImageLoader
import com.engine.utils.JSONUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.env.AppEnvLite
import com.bralefen.feeds.grid.NotLikeTouchHandler
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.home.bean.CardInfo
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.staggeredfeed.R
import com.bralefen.staggeredfeed.StaggeredAdapterListener
import com.bralefen.staggeredfeed.StaggeredDispatchChannelFeed
import com.bralefen.staggeredfeed.StaggeredFeedAdapter
import com.bralefen.staggeredfeed.StaggeredFeedItem
import com.bralefen.staggeredfeed.StaggeredFeedPlugin
import com.bralefen.staggeredfeed.sub.feed.info.PartyPlayWithInfo
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils

/**
 * startSchoolActivity is invoked with the tapped view's context when the school entry button built
 * in takeViews is clicked.
 */
class ViewManagerImpl(
    private val startSchoolActivity:
            ((context:Context) -> Unit)
) : Contract.ViewManager {

    /**
     * Read when the refresh gesture starts and when the floating button is first placed; null
     * counts as an offset of 0 in both places.
     */
    private var offsetAware: AppBarOffsetAware? = null

    /**
     * Applied as the list's top padding in takeViews only when non-zero, so 0 keeps the layout's
     * own padding.
     */
    private var topPadding = 0

    /**
     * Reads plugins at each event rather than capturing the list, so a later setPlugins call takes
     * effect for scrolling right away.
     */
    private val onScrollDispatcher = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            plugins.forEach { it.onScrollStateChanged(recyclerView, newState) }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            plugins.forEach { it.onScrolled(recyclerView, dx, dy) }
        }
    }

    /**
     * Registered on the adapter in takeViews; forwards every change notice, including the ones
     * DiffUtil sends from updateFeeds, to the current plugins.
     */
    private val dataObserPluginDispatcher = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            plugins.forEach {
                it.onChanged()
            }
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            plugins.forEach {
                it.onItemRangeChanged(positionStart, itemCount)
            }
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            plugins.forEach {
                it.onItemRangeChangedWithPayload(positionStart, itemCount, payload)
            }
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            plugins.forEach {
                it.onItemRangeInserted(positionStart, itemCount)
            }
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            plugins.forEach {
                it.onItemRangeMoved(fromPosition, toPosition, itemCount)
            }
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            plugins.forEach {
                it.onItemRangeRemoved(positionStart, itemCount)
            }
        }
    }


    /**
     * Passed to the adapter as the only bridge from item events to the presenter; each call
     * forwards its arguments unchanged except for the null checks below.
     */
    private val adapterListener = object : StaggeredAdapterListener {
        override fun onItemAttached(view: View, position: Int) {
            presenter.onItemAttached(view, position)
        }

        override fun onItemClick(v: View, position: Int) {
            presenter.onItemClick(v, position)
        }

        override fun onCardChanged(
            info: CardInfo?,
            position: Int,
            newInfo: CardInfo?,
            newPosition: Int
        ) {
            // The presenter takes non-null cards, so a change is dropped when either the old or
            // the new card is missing.
            if (newInfo != null && info != null) {
                presenter.onCardChanged(info, position, newInfo, newPosition)
            }
        }

        override fun onItemLongClick(view: View, position: Int) {
            presenter.onItemLongClick(view, position)
        }

        override fun onActivityClick(view: View, position: Int) {
            presenter.onActivityClick(view, position)
        }

        override fun onChannelFeedClick(
            view: View,
            dispatchChannelFeed: StaggeredDispatchChannelFeed,
            position: Int
        ) {
            presenter.onChannelFeedClick(view, dispatchChannelFeed, position)
        }

        // A null card is ignored, and the presenter is not told of the click.
        override fun onCardClick(info: CardInfo?, position: Int) {
            if (info == null) {
                return
            }
            presenter.onCardClick(info, position)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.d
    }

    override fun setPresenter(presenter: Contract.Presenter) {
        this.presenter = presenter
    }

    /**
     * lateinit: any adapter callback, paging request or takeViews call made before setPresenter
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: Contract.Presenter

    /**
     * Replaced only through setPlugins; the dispatchers read it when each event arrives, but the
     * adapter gets the list that was current when takeViews ran.
     */
    var plugins: List<StaggeredFeedPlugin> = listOf()
        private set

    /**
     * Assigned near the end of takeViews; methods that use it before then throw, except the
     * resetNotLikeTouch overloads, which check isInitialized.
     */
    lateinit var recyclerListViewWrapper: RecyclerListViewWrapper<List<StaggeredFeedItem>, List<StaggeredFeedItem>>

    /**
     * Hands the wrapper's first-page and next-page requests to the presenter along with the
     * callback, which the presenter uses to deliver results.
     */
    private val refreshListener =
        object : RecyclerListViewWrapper.RefreshListener<List<StaggeredFeedItem>, List<StaggeredFeedItem>> {

            override fun loadPage(
                callback: RecyclerListViewWrapper.RefreshCallback<List<StaggeredFeedItem>, List<StaggeredFeedItem>>?,
                firstPageCache: Boolean
            ) {
                presenter.loadPage(callback, firstPageCache)
            }

            override fun loadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<StaggeredFeedItem>, List<StaggeredFeedItem>>?) {
                presenter.loadMore(callback)
            }
        }

    override fun setPlugins(plugins: List<StaggeredFeedPlugin>) {
        this.plugins = plugins
    }

    private var feedAdapter: StaggeredFeedAdapter? = null
    private var layoutManager: StaggeredGridLayoutManager? = null
    /**
     * Added as an item touch listener in takeViews and later asked to reset the holders it tracks
     * in the current RecyclerView.
     */
    private val notLikeTouchHandler = NotLikeTouchHandler()

    /**
     * An empty list puts the wrapper in state 2 and a non-empty one in state 1, before the paging
     * flags are set and the items reach the adapter.
     */
    override fun setFeedList(feedList: List<StaggeredFeedItem>, hasMore: Boolean, succeeded: Boolean) {
        recyclerListViewWrapper.setState(
            if (feedList.isEmpty()) {
                2
            } else {
                1
            }
        )
        recyclerListViewWrapper.hasMore = hasMore
        recyclerListViewWrapper.succeeded = succeeded
        feedAdapter?.setFeedList(feedList, hasMore, succeeded)
    }

    /**
     * Pixel sizes read from dimension resources in takeViews and given to GridItemDecoration:
     * edgeGap for outer sides, columnGap for the inner side of each column, rowGap and fullSpanGap
     * for bottoms.
     */
    private var columnGap = 0
    private var rowGap = 0
    private var fullSpanGap = 0
    private var edgeGap = 0

    override fun onLoadFinished(scrollToTop: Boolean) {
        // The loading view is shown first and a reload always follows; the jump to the top
        // happens only when scrollToTop is requested.
        recyclerListViewWrapper.showLoading()
        if (scrollToTop) {
            layoutManager?.scrollToPositionWithOffset(0, 0)
        }
        recyclerListViewWrapper.reload()
    }

    /**
     * Does the same steps as resetToTop: jumps to item 0 with no offset, then asks the wrapper to
     * refresh.
     */
    override fun scrollToTopAndRefresh() {
        layoutManager?.scrollToPositionWithOffset(0, 0)
        recyclerListViewWrapper.refresh()
    }

    /**
     * smoothScroll is not read; this behaves the same as the overload without arguments.
     */
    override fun resetNotLikeTouch(smoothScroll: Boolean) {
        if (this::recyclerListViewWrapper.isInitialized) {
            val recyclerView = recyclerListViewWrapper.recyclerView
            notLikeTouchHandler.resetNotLikeHolders(recyclerView)
        }
    }


    override fun showNetworkError() {
        ToastUtils.show(recyclerListViewWrapper.context, "网络请求错误，请稍后重试", false)
    }

    override fun updateFeeds(
        originList: List<StaggeredFeedItem>,
        feedList: List<StaggeredFeedItem>
    ) {
        // The adapter gets the new list before the diff is dispatched, so the notices below refer
        // to data it already holds.
        feedAdapter?.setDiffFeeds(feedList)
        // Runs on the calling thread and compares originList with feedList through
        // FeedsDiffCallback; the result is sent to feedAdapter as insert, remove and move notices.
        val result = DiffUtil.calculateDiff(FeedsDiffCallback(originList, feedList))
        result.dispatchUpdatesTo(feedAdapter as RecyclerView.Adapter<*>)
    }

    /**
     * Takes the first span's entry from the per-span array, or 0 while the layout manager has not
     * been built.
     */
    override fun firstVisiblePosition(): Int {
        return layoutManager?.findFirstVisibleItemPositions(null)?.get(0) ?: 0
    }

    /**
     * Returns -1 while takeViews has not yet created the adapter.
     */
    override fun indexOfItem(staggeredFeedItem: StaggeredFeedItem): Int {
        return feedAdapter?.indexOfItem(staggeredFeedItem) ?: -1
    }

    override fun resetNotLikeTouch() {
        if (this::recyclerListViewWrapper.isInitialized) {
            val recyclerView = recyclerListViewWrapper.recyclerView
            notLikeTouchHandler.resetNotLikeHolders(recyclerView)
        }
    }

    /**
     * The floating button's translationY is the sum of these three; only appBarTranslationY is
     * reassigned in this class.
     */
    private var appBarTranslationY = 0
    private var overlapTranslationY = 0
    private var extraTranslationY = 0
    private var schoolButtonView: View? = null

    /**
     * Passed to the adapter's constructor in takeViews, so a change made after takeViews does not
     * reach the adapter.
     */
    private var showSchoolEntry = false

    /**
     * The sign is flipped: an app bar offset of -40 gives appBarTranslationY 40, and with the
     * other two parts at 0 the button sits at translationY 40f.
     */
    override fun setTranslationOffset(verticalOffset: Int) {
        appBarTranslationY = 0 - verticalOffset
        updateSchoolButton()
    }

    override fun resetToTop() {
        layoutManager?.scrollToPositionWithOffset(0, 0)
        recyclerListViewWrapper.refresh()
    }


    /**
     * Does nothing while no floating button has been inflated; logs the parts on every call.
     */
    private fun updateSchoolButton() {
        LivingLog.logInfo(
            "updateSchoolBtn",
            "appbarTranslationY:$appBarTranslationY,overLapTranslationY:$overlapTranslationY"
        )
        schoolButtonView?.let {
            it.translationY =
                (appBarTranslationY + overlapTranslationY).toFloat() + extraTranslationY
        }
    }

    private var showConfig: ShowConfig = ShowConfig.DEFAULE_SHOWCONFIG

    /**
     * Only stores its values; takeViews reads them, so this must be called before it to have an
     * effect.
     */
    override fun setConfig(
        showConfig: ShowConfig,
        showSchoolEntry: Boolean,
        offsetAware: AppBarOffsetAware?,
        topPadding: Int
    ) {
        this.showConfig = showConfig
        this.showSchoolEntry = showSchoolEntry
        this.offsetAware = offsetAware
        this.topPadding = topPadding
    }


    /**
     * Builds the whole list once from the inflated layout; the presenter, plugins and config must
     * already be set.
     */
    override fun takeViews(view: View, pool: RecyclerView.RecycledViewPool?) {
        val listViewById =
            view.findViewById<RecyclerListViewWrapper<List<StaggeredFeedItem>, List<StaggeredFeedItem>>>(
                R.id.r
            )
        // Sharing a pool lets this list reuse view holders with other lists given the same pool.
        pool?.let {
            listViewById.recyclerView.setRecycledViewPool(it)
        }
        val resources = listViewById.resources
        columnGap = resources.getDimensionPixelOffset(R.dimen.d)
        rowGap = resources.getDimensionPixelOffset(R.dimen.c)
        fullSpanGap = resources.getDimensionPixelOffset(R.dimen.b)
        edgeGap = resources.getDimensionPixelOffset(R.dimen.e)

        val snackSpace = resources.getDimensionPixelOffset(R.dimen.a)
        var context = listViewById.context

        // showConfig and showSchoolEntry are taken at this moment; later setConfig calls do not
        // reach this adapter.
        val feedAdapter = StaggeredFeedAdapter(
            adapterListener, listViewById, context,
            showConfig, showSchoolEntry
        )
        // Registered before setupList so plugins see the change notices from the adapter's first
        // data.
        feedAdapter.registerAdapterDataObserver(dataObserPluginDispatcher)
        feedAdapter.setPlugins(plugins)

        // Two spans laid out vertically; both GridItemDecoration's edge rules and
        // firstVisiblePosition rely on this layout manager.
        val layoutManager =
            object : RecyclerListViewWrapper.CleverLoadingStaggeredLayoutManagerStatic(
                listViewById,
                2, RecyclerView.VERTICAL
            ) {
                override fun onLayoutCompleted(state: RecyclerView.State?) {
                    super.onLayoutCompleted(state)
                    // The plugins take a non-null State, so a layout that finishes without one is
                    // not reported to them.
                    if (state == null) {
                        return
                    }
                    plugins.forEach { it.onLayoutCompleted(state) }
                }

                // Turning predictive animations off means layouts run in a single pass with no
                // pre-layout for animations.
                override fun supportsPredictiveItemAnimations(): Boolean {
                    return false
                }
            }
        this.layoutManager = layoutManager
        val list = listViewById.recyclerView
        list.addOnScrollListener(onScrollDispatcher)
        list.addOnItemTouchListener(notLikeTouchHandler)
        // Lets the RecyclerView take focus before its children.
        list.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS)
        list.setFocusable(true)
        list.setFocusableInTouchMode(true)
        if (topPadding != 0) {
            list.setPadding(list.paddingLeft, topPadding, list.paddingRight, list.paddingBottom)
        }
        // The decoration gets the four gaps read above, as edge, column, bottom and full-span
        // bottom spacing.
        listViewById.setupList(
            layoutManager, feedAdapter, refreshListener,
            GridItemDecoration(edgeGap, columnGap, rowGap, fullSpanGap)
        )
        this.feedAdapter = feedAdapter

        // A local copy is needed for the smart cast to PresenterImpl, since the lateinit field is
        // mutable.
        val presenter = presenter
        if (presenter is PresenterImpl) {
            feedAdapter.setExtra(presenter.fromSource())
        }

        val swipeLayout = listViewById.getSwipeLayout()

        swipeLayout.setBackground(null)
        // 仅在 AppBar 完全展开时允许下拉刷新
        swipeLayout.setOutRefreshControl(object : SwipeToLoadLayout.OutRefreshControll {
            // Checked each time a pull starts; a wrapper with no offsetAware always allows the
            // refresh.
            override fun canRefresh(): Boolean {
                return offsetAware == null || offsetAware?.getScrollOffset() == 0
            }
        })

        // Assigned before the optional button code below, so the early return and the caught
        // exception leave the list usable.
        recyclerListViewWrapper = listViewById

        // The school entry takes precedence; the party play button is considered only when this is
        // off.
        val schoolEntry = presenter.isSchoolEntryEnabled()
        if (schoolEntry) {
            val frameLayout = view.findViewById<ViewGroup>(R.id.b)
            val inflate = LayoutInflater.from(view.context).inflate(
                R.layout.j,
                frameLayout, false
            )
            schoolButtonView = inflate
            frameLayout.addView(inflate)
            inflate.setOnClickListener {
                startSchoolActivity.invoke(it.context)
            }
            // Places the new button for the current app bar offset at once instead of waiting for
            // the next setTranslationOffset call.
            appBarTranslationY = -(offsetAware?.getScrollOffset() ?: 0)
            updateSchoolButton()

            LivingLog.logInfo("onSetTopAndBottomOffset", "sub " + inflate.getTranslationY())
        } else if (presenter.isPartyPlayWithEnabled()) {

            // Reads a stored JSON string; an empty value leaves takeViews without any floating
            // button.
            val playWith = PreferenceManagerLite.getString("party_play_with", "")
            if (TextUtils.isEmpty(playWith)) {
                return
            }
            try {
                val playWithInfo =
                    JSONUtils.fromJson(PartyPlayWithInfo::class.java, playWith)
                // The container is inflated when either side is present, and each side's image is
                // then shown only when both its icon and url are non-empty.
                if (playWithInfo?.left != null || playWithInfo?.right != null) {
                    val frameLayout = view.findViewById<ViewGroup>(R.id.b)
                    val inflate = LayoutInflater.from(view.context).inflate(
                        R.layout.f,
                        frameLayout, false
                    )
                    frameLayout.addView(inflate)
                    schoolButtonView = inflate
                    if (!TextUtils.isEmpty(playWithInfo?.left?.icon) && !TextUtils.isEmpty(playWithInfo?.left?.url)) {
                        val left = frameLayout.findViewById<SimpleDraweeView>(R.id.o)
                        if (left != null) {
                            left.visibility = View.VISIBLE
                            val instance = FrescoImageLoader.getInstance()
                            instance.loadImage(
                                left,
                                playWithInfo?.left?.icon,
                                "play_with"
                            )
                            left.setOnClickListener {
                                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "public_room_left")
                                JumpUtils.H5Inner.create(playWithInfo?.left?.url).open(view.context)
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(playWithInfo?.right?.icon) && !TextUtils.isEmpty(
                            playWithInfo?.right?.url
                        )
                    ) {
                        val right = frameLayout.findViewById<SimpleDraweeView>(R.id.p)
                        if (right != null) {
                            right.visibility = View.VISIBLE
                            val instance = FrescoImageLoader.getInstance()
                            instance.loadImage(
                                right,
                                playWithInfo?.right?.icon,
                                "play_with"
                            )
                            right.setOnClickListener {
                                EventAgentWrapper.onEvent(
                                    AppEnvLite.getContext(),
                                    "public_room_right"
                                )
                                JumpUtils.H5Inner.create(playWithInfo?.right?.url).open(view.context)
                            }
                        }
                    }
                    // Places the party play view for the current app bar offset, as the school
                    // entry branch does.
                    appBarTranslationY = -(offsetAware?.getScrollOffset() ?: 0)
                    updateSchoolButton()
                }
            } catch (e: Exception) {
                // Parse or view errors are printed and swallowed; the list set up above is kept,
                // and any container already added stays in place.
                e.printStackTrace()
            }
        }
    }

    /**
     * Throws if called before takeViews, since recyclerListViewWrapper is lateinit.
     */
    override fun getRecyclerView(): RecyclerView? {
        return recyclerListViewWrapper.recyclerView
    }


    /**
     * Keeps references to both lists; neither may change while DiffUtil is running.
     */
    class FeedsDiffCallback(oldList: List<StaggeredFeedItem>, newList: List<StaggeredFeedItem>) :
        DiffUtil.Callback() {

        private val oldItems = oldList
        private val newItems = newList


        /**
         * Identity is equals(), so two items that are equal count as the same item.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }

        /**
         * Matching items are always equal by equals(), so this is always true for them and
         * DiffUtil never reports in-place changes, only insertions, removals and moves.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return areItemsTheSame(oldItemPosition, newItemPosition)
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        override fun getOldListSize(): Int {
            return oldItems.size
        }
    }

    /**
     * Sets outer margins per item so columns get edgeSpacing on the outside and columnSpacing on
     * the inside; with edge 12 and column 4, the two columns sit 8 apart and 12 from the sides.
     */
    class GridItemDecoration(
        private val edgeSpacing: Int,
        private val columnSpacing: Int,
        private val bottomSpacing: Int,
        private val fullSpanBottomSpacing: Int
    ) : RecyclerView.ItemDecoration() {

        /**
         * Matches RecyclerView.NO_POSITION, returned for a view that has no adapter position, such
         * as one being removed.
         */
        private val ignorePosition = -1

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val layoutManager = parent.layoutManager
            if (layoutManager is StaggeredGridLayoutManager) {
                val lp =
                    view.getLayoutParams() as StaggeredGridLayoutManager.LayoutParams
                val position = parent.getChildAdapterPosition(view)
                if (position == ignorePosition) {
                    return
                }
                val spanCount: Int = layoutManager.spanCount
                val isFullSpan: Boolean = lp.isFullSpan
                val spanIndex: Int = lp.spanIndex

                // Full-span items stretch across both columns, so they take the edge gap on both
                // sides and their own bottom gap.
                if (isFullSpan) {
                    outRect.set(edgeSpacing, 0, edgeSpacing, fullSpanBottomSpacing)
                } else {
                    // With two spans, index 0 and spanCount - 1 cover every item; a middle span
                    // with more columns would keep the zero offsets RecyclerView passes in.
                    when (spanIndex) {
                        0 -> {
                            // 第一列
                            outRect.set(edgeSpacing, 0, columnSpacing, bottomSpacing)
                        }
                        // With two spans this is index 1, the right column, which mirrors the left
                        // one.
                        spanCount - 1 -> {
                            // 最后一列
                            outRect.set(columnSpacing, 0, edgeSpacing, bottomSpacing)
                        }
                    }
                }
                LivingLog.logInfo(
                    "GridItemDecoration",
                    "position:${position},ourRect:${outRect}"
                )
            }
        }

    }

}
