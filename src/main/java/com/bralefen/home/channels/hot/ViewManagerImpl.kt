/*
 * Binds a presenter-driven live feed to a two-column grid inside a RecyclerListViewWrapper, and
 * shows a tappable pendant banner above it. The calls must come in order: onAttach reads the
 * spacing dimensions, setRefreshTriggers stores the swipe and padding settings, and then takeView
 * builds the list, layout manager, adapter and decoration from those stored values, so values set
 * after takeView are not applied. Pull-to-refresh and paging go from the wrapper through
 * refreshListener to the presenter. The presenter answers through the show and failure methods,
 * which deliver the results back to the wrapper. The refreshing flag links showRefreshedItems to
 * HotGridLayoutManager, which runs the auto-play check once the refreshed items have been laid
 * out.
 */
package com.bralefen.home.channels.hot

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.aspsine.swipetoloadlayout.SwipeTrigger
import com.engine.imageloader.FrescoImageLoader
import com.engine.logfile.LogManagerLite
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.grid.NotLikeTouchHandler
import com.bralefen.home.R
import com.bralefen.home.channels.hot.headline.FeedsDiffCallback
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.staggeredfeed.RequestCheckOverlap
import com.bralefen.staggeredfeed.sub.feed.AppBarOffsetAware
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.JumpUtils.H5Inner
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils

import java.util.HashMap

class ViewManagerImpl : Contract.ViewManager {
    private var recyclerView: RecyclerView? = null
    /**
     * Set only by attachPresenter; item clicks, scrollToTopAndRefresh and refreshListener read it,
     * and reading it before attachPresenter throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: Contract.Presenter
    private var layoutManager: GridLayoutManager? = null
    private var adapter: HotAdapter? = null
    private var swipeRefreshTrigger: SwipeRefreshTrigger? = null
    private var listWrapper: RecyclerListViewWrapper<List<HotItem>, List<HotItem>>? = null
    private var swipeTrigger: SwipeTrigger? = null
    private var scrollOffset: SwipeToLoadLayout.OnScrollOffset? = null
    /**
     * Applied as the RecyclerView's bottom padding inside takeView, so setRefreshTriggers must run
     * before takeView for it to take effect.
     */
    private var bottomPadding = 0
    private var context: Context? = null
    /**
     * These four spacings stay 0 until onAttach reads them; takeView passes edge, large, small and
     * medium as the decoration's left, right, bottom and top spacing.
     */
    private var spacingLarge = 0
    private var spacingSmall = 0
    private var spacingMedium = 0
    private var spacingEdge = 0
    private var headerPadding = 0
    private var headerView: View? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var appBarOffsetAware: AppBarOffsetAware? = null
    /**
     * Stays -1 if onAttach gets a null context, and applyRefreshSettings then passes -1 as the
     * header top offset.
     */
    private var topOffset = -1
    private var scrollPending = false
    /**
     * Set when refreshed items are delivered and cleared by HotGridLayoutManager.onLayoutCompleted
     * after the first real layout, which then checks auto-play.
     */
    private var refreshing = false
    private var pendantContainer: RelativeLayout? = null
    private var richContainer: RelativeLayout? = null
    private var pendantImage: SimpleDraweeView? = null
    private var richImageA: SimpleDraweeView? = null
    private var overlapChecker: RequestCheckOverlap? = null
    private var richImageB: SimpleDraweeView? = null
    /**
     * Registered in configureRecyclerView as the recycler, scroll and child-attach listener, so it
     * sees item recycling, scrolling and attach events.
     */
    private var autoPlayController: LiveAutoPlayController? = LiveAutoPlayController()
    private val notLikeTouchHandler = NotLikeTouchHandler()

    /**
     * Links both ways, so the presenter can call back into this view manager.
     */
    override fun attachPresenter(presenter: Contract.Presenter) {
        this.presenter = presenter
        presenter.attachView(this)
    }
    /**
     * Completes a failed refresh by delivering null data with success false; before takeView there
     * is no wrapper and nothing happens.
     */
    override fun onRefreshFailed(failure: Failure) {
        val wrapper = listWrapper
        if (wrapper == null) {
            return;
        }
        // A NoNetWorkFailure holds the delivery back 5000 ms; any other failure type is posted
        // with a 0 ms delay.
        val time: Long = if (failure is Failure.NoNetWorkFailure) 5000 else 0

        wrapper.postDelayed(object : Runnable{
            override fun run() {
                 wrapper.deliverRefresh(null, false, false);
            }
        }, time);
    }

    /**
     * Raises refreshing and resets the auto-play state before the new list reaches the wrapper, so
     * the next completed layout checks auto-play on the fresh items.
     */
    override fun showRefreshedItems(hotItemList: List<HotItem>, hasMore: Boolean) {
        EventAgentWrapper.onEvent(context, "pull_refresh_event", "from", "live");
        refreshing = true;
        autoPlayController?.resetPlayState()
        listWrapper?.deliverRefresh(hotItemList, true, hasMore);
    }

    override fun showLoadMoreItems(hotItemList: List<HotItem>, hasMore: Boolean) {
        //加载更多
        if (listWrapper != null) {
            listWrapper!!.deliverLoadMore(hotItemList, true, hasMore);
        }
    }

    /**
     * Ends the pending load-more with null data, success false and hasMore false.
     */
    override fun showLoadMoreFailed(failure: Failure) {
        if (listWrapper != null) {
            listWrapper!!.deliverLoadMore(null, false, false);
        }
    }

    /**
     * Only stores these values; applyRefreshSettings applies them later in takeView and returns
     * early while offset is null.
     */
    override fun setRefreshTriggers(
        bottomPadding: Int,
        offset: SwipeToLoadLayout.OnScrollOffset?,
        swipeTrigger: SwipeTrigger?,
        swipeRefreshTrigger: SwipeRefreshTrigger?,
        appBarOffsetAware: AppBarOffsetAware?,
        overlapChecker: RequestCheckOverlap?
    ) {
        this.scrollOffset = offset;
        this.swipeTrigger = swipeTrigger;
        this.swipeRefreshTrigger = swipeRefreshTrigger;
        this.appBarOffsetAware = appBarOffsetAware;
        this.bottomPadding = bottomPadding;
        this.overlapChecker = overlapChecker
    }

    /**
     * Clears the not-like state on the list's view holders; it does nothing before takeView
     * creates the wrapper.
     */
    override fun resetNotLikeTouchOnRefresh(refresh: Boolean) {
        val wrapper = listWrapper
        if (wrapper == null) {
            return;
        }
        val view = wrapper.getRecyclerView();
        if (view != null) {
            notLikeTouchHandler.resetNotLikeHolders(view);
        }
    }

    /**
     * Shows the pendant container and loads either the rich layout or the plain pendant image,
     * depending on whether richData is present. Each call installs a new click listener that
     * captures this bean.
     */
    override fun showPushUrgent(pushUrgentBean: PushUrgentBean) {
        setPendantVisibility(View.VISIBLE);
        val richData = pushUrgentBean.richData;
        updateRichVisibility(richData != null);
        if (richData != null) {
            loadRichContent(pushUrgentBean);
        } else {
            loadPendantImage(pushUrgentBean);
        }

        pendantContainer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Any Throwable from opening the schema, the callback or the event logging is
                // caught and only logged, so a tap can't crash the screen, but the steps after the
                // failing one are skipped.
                try {
                    var autoInviteData = pushUrgentBean.autoInviteData;
                    var horX = H5Inner.create(pushUrgentBean.schema);
                    horX.open(view.context);
                    InjectHelper.hotInterface?.onPendantClick(pushUrgentBean);
                    // The pendant is hidden only after the schema has been opened and the click
                    // callback has run.
                    setPendantVisibility(View.GONE);
                    var data = HashMap<String,String>();
                    data["url"] = pushUrgentBean.schema;
                    EventAgentWrapper.onEvent(view.context,"click_homepage_pendant",data);
                } catch (e: Throwable) {
                    LogManagerLite.getInstance().d(" xiaoming 广场挂件出现莫名崩溃"+e.message)
                }
            }

        })
    }

    /**
     * Must run before takeView, which reads these pixel sizes; a null context leaves the spacings
     * at 0 and topOffset at -1.
     */
    override fun onAttach(context: Context?) {
        this.context = context;
        if (context == null) {
            return;
        }
        val resources = context.getResources();
        spacingLarge = resources.getDimensionPixelOffset(R.dimen.hot_spacing_large);
        spacingSmall = resources.getDimensionPixelOffset(R.dimen.hot_spacing_small);
        spacingMedium = resources.getDimensionPixelOffset(R.dimen.hot_spacing_medium);
        spacingEdge = resources.getDimensionPixelOffset(R.dimen.hot_spacing_edge);
        topOffset = resources.getDimensionPixelOffset(R.dimen.hot_top_offset);
        headerPadding = resources.getDimensionPixelOffset(R.dimen.hot_header_padding);
    }

    override fun resetNotLikeTouch() {
        val wrapper = listWrapper
        if (wrapper == null) {
            return;
        }
        val view = wrapper.getRecyclerView();
        if (view != null) {
            notLikeTouchHandler.resetNotLikeHolders(view);
        }
    }

    /**
     * Gives the adapter the new list first, so the position changes it receives from DiffUtil
     * already bind against newList. The adapter!! throws if takeView has not created the adapter.
     */
    override fun updateListWithDiff(
        oldList: List<HotItem>,
        newList: List<HotItem>
    ) {
        adapter?.setItems(newList);
        val result = DiffUtil.calculateDiff(FeedsDiffCallback(oldList, newList));
        result.dispatchUpdatesTo(adapter!!);
    }

    /**
     * Stops any fling and jumps to position 0. When the presenter holds no items it shows the
     * loading state and reloads; otherwise it refreshes with the given force flag.
     */
    override fun scrollToTopAndRefresh(force: Boolean) {
        val wrapper = listWrapper ?: return
        wrapper.getRecyclerView().stopScroll();
        layoutManager?.scrollToPositionWithOffset(0, 0);
        if (presenter.count == 0) {
            wrapper.showLoading()
            wrapper.reload()
        } else {
            wrapper.refreshWithForce(force)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_hot;
    }

    /**
     * Wires the inflated layout. Listeners are attached first, then the recycler setup, layout
     * manager, adapter and decoration; listWrapper is stored only after setupList, and
     * applyRefreshSettings runs after that because it needs listWrapper.
     */
    override fun takeView(view: View) {
        val wrapper = view.findViewById<RecyclerListViewWrapper<List<HotItem>,List<HotItem>>>(R.id.hot_list_wrapper)
        wrapper.setHeadRefreshListener(object : RecyclerListViewWrapper.OnHeadRefreshListener {
            override fun onHeadRefresh() {
                EventAgentWrapper.onEvent(wrapper.context, "pull_refresh_event", "from", "live")
            }
        })
        wrapper.setListener(object :
            RecyclerListViewWrapper.Listener {
            override fun onEmptyViewJumpClick(v: View?) {
                wrapper.refresh()
            }

            override fun onErrorViewRefreshClick(v: View?) {
                wrapper.showLoading()
                wrapper.reload()
            }
        })
        val swipeLayout = wrapper.getSwipeLayout();
        swipeLayout.setBackground(null);
        // Pull-to-refresh is allowed only when there is no AppBarOffsetAware or its scroll offset
        // is exactly 0.
        wrapper.getSwipeLayout().setOutRefreshControl(object : SwipeToLoadLayout.OutRefreshControll {
            override fun canRefresh(): Boolean {
                val aware = appBarOffsetAware
                return aware == null || aware.getScrollOffset() == 0;
            }
        });
        val recyclerView = wrapper.getRecyclerView();
        // configureRecyclerView sets the bottom padding, and the next call keeps it while
        // replacing the top padding with headerPadding.
        configureRecyclerView(recyclerView, autoPlayController, notLikeTouchHandler, bottomPadding)
        recyclerView.setPadding(
            recyclerView.getPaddingLeft(),
            headerPadding,
            recyclerView.getPaddingRight(),
            recyclerView.getPaddingBottom()
        );
        this.recyclerView = recyclerView;
        // Two columns; HotGridLayoutManager widens some view types to the full row.
        layoutManager = HotGridLayoutManager(wrapper.getContext(), 2);
        adapter = HotAdapter(wrapper, wrapper.getContext(), object : HotAdapter.Listener{
            // Reports the not-like first and then asks the presenter to replace the item. The
            // wrapper's last data position is used when it exists, and the pressed position is
            // used otherwise.
            override fun onItemLongClick(view: View, position: Int) {
                presenter.reportNotLike(position);
                presenter.replaceAt(position, if (listWrapper != null)listWrapper!!.getLastDataPosition() else position);
            }

            override fun onItemClick(view: View, position: Int) {
                val context = view.getContext();
                var statistic = presenter.hotLiveStatistic;
                var pageStartTime = presenter.hasMoreFeeds;
                val trackerData = presenter.buildFeedParams();
                EventAgentWrapper.onEvent(context,"square_cover_click")
                EventAgentWrapper.onLiveTabClick(context, position ,statistic.tagValue)
                val feedList = presenter.liveFeeds;
                var hotItem = presenter.getItem(position)
                // Only a LiveFeed opens a live room; for any other item type the tap just records
                // the two click events.
                if(hotItem is LiveFeed){
                        InjectHelper.hotInterface?.openLiveRoom(
                            context,
                            statistic,
                            hotItem,
                            feedList,
                            pageStartTime,
                            trackerData
                        )
                }
            }
        }, object : HotAdapter.ViewAppearListener{
            // Attach and detach callbacks carry adapter positions to the presenter for display
            // reporting and detach handling.
            override fun onViewDetached(adapterPosition: Int) {
                presenter.onItemDetached(adapterPosition)
            }

            override fun onViewAttached(adapterPosition: Int) {
                presenter.reportDisplay(adapterPosition)
            }

        })

        wrapper.setupList(layoutManager,adapter,refreshListener, GridItemDecoration(spacingEdge, spacingLarge, spacingSmall, spacingMedium))
        this.listWrapper = wrapper;
        applyRefreshSettings()



        // These views are looked up after the list setup. Pendant calls made before takeView see
        // nulls and do nothing through the safe calls.
        headerView = view.findViewById(R.id.header_view);
        pendantContainer = view.findViewById(R.id.pendant_container);
        pendantImage = view.findViewById(R.id.pendant_image);
        richContainer = view.findViewById(R.id.rich_container);
        richImageA = view.findViewById(R.id.rich_bg_image);
        richImageB = view.findViewById(R.id.rich_image);
        titleView = view.findViewById(R.id.rich_title);
        subtitleView = view.findViewById(R.id.rich_subtitle);
    }



    /**
     * Registers the auto-play controller on three listener hooks only when it is non-null. The
     * not-like touch handler and the bottom padding are always applied, and the existing left, top
     * and right padding are kept.
     */
    private fun configureRecyclerView(view: RecyclerView,
                                      autoPlayController: LiveAutoPlayController?,
                                      notLikeTouchHandler: RecyclerView.OnItemTouchListener,
                                      bottomPadding: Int) {
        if (autoPlayController != null) {
            view.setRecyclerListener(autoPlayController);
            view.addOnScrollListener(autoPlayController);
            view.addOnChildAttachStateChangeListener(autoPlayController);
        }
        view.addOnItemTouchListener(notLikeTouchHandler);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottomPadding)
    }

    override fun findItemPosition(hotItem: HotItem): Int {
        // This returns -1 when the adapter has not been created yet (findAdapterPosition below
        // does the same) or does not hold the item.
        return adapter?.items?.indexOf(hotItem) ?: -1
    }

    /**
     * Returns -1 until takeView creates the adapter.
     */
    override fun findAdapterPosition(position: Int): Int {
        return adapter?.findAdapterPosition(position) ?: -1
    }

    /**
     * Shows the same toast for every failure type; the failure argument is not read.
     */
    override fun showNetworkError(failure: Failure) {
        ToastUtils.showToast(context,"网络请求错误，请稍后重试",false)
    }

    override fun hidePushUrgent(pushUrgentBean: PushUrgentBean) {
        setPendantVisibility(View.GONE)
    }
    /**
     * 设置挂件的可见性，并请求检查遮挡
     * @param visibility
     */
    fun setPendantVisibility(visibility: Int) {
        // An overlap check is requested after every visibility change, including the INVISIBLE set
        // when an image load fails.
        pendantContainer?.visibility = visibility
        overlapChecker?.requestCheckOverlap()
    }

    /**
     * INVISIBLE, not GONE, keeps both views' layout space while one is shown. The header is then
     * shifted up by the app bar scroll offset, so an offset of 120 gives translationY -120f.
     */
    private fun updateRichVisibility(hasRich: Boolean) {
        if (hasRich) {
            pendantImage?.visibility = View.INVISIBLE
            richContainer?.visibility = View.VISIBLE
        } else {
            pendantImage?.visibility = View.VISIBLE
            richContainer?.visibility = View.INVISIBLE
        }
        headerView?.let {
            val aware = appBarOffsetAware
            if (aware != null) {
                it.translationY = (0 - aware.getScrollOffset()).toFloat()
            }
        }
    }

    /**
     * Only onFailure acts: it hides the pendant with INVISIBLE and logs the failure, and every
     * other image callback is empty.
     */
    private fun loadPendantImage(bean: PushUrgentBean) {
        val listener: ControllerListener<Any?> = object : ControllerListener<Any?> {
            override fun onSubmit(id: String?, callerContext: Any?) {}
            override fun onFinalImageSet(id: String?, imageInfo: Any?, animatable: Animatable?) {}
            override fun onIntermediateImageSet(id: String?, imageInfo: Any?) {}
            override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {}
            override fun onFailure(id: String?, throwable: Throwable?) {
                setPendantVisibility(View.INVISIBLE)
                LogManagerLite.getInstance().d("xiaoming 首页挂件图片加载失败")
            }

            override fun onRelease(id: String?) {}
        }
        FrescoImageLoader.getInstance().loadImageWithListener(pendantImage, bean.image, listener, "guajian")
    }

    private fun loadRichContent(bean: PushUrgentBean) {
        // showPushUrgent already checks richData, so this early return only guards direct calls;
        // bg goes to richImageA and img goes to richImageB.
        val richData: PushRichData = bean.richData ?: return
        FrescoImageLoader.getInstance().loadImage(richImageA, richData.bg, "feed")
        FrescoImageLoader.getInstance().loadImage(richImageB, richData.img, "feed")
        titleView?.let {
            it.text = richData.title
        }
        subtitleView?.let {
            it.text = richData.subtitle
        }
    }

    /**
     * Does nothing unless setRefreshTriggers supplied a scroll offset and takeView has stored the
     * wrapper. It turns off swipe load-more, installs the stored triggers and makes the refresh
     * header fully transparent.
     */
    private fun applyRefreshSettings() {
        val offset = scrollOffset ?: return
        val wrapper = listWrapper ?: return
        wrapper.getSwipeLayout().setLoadMoreEnabled(false)
        wrapper.getSwipeLayout().setOnScrollOffset(offset)
        wrapper.getSwipeLayout().setHeaderTopOffset(topOffset)
        wrapper.setSwipeTrigger(swipeTrigger)
        wrapper.setRefreshTrigger(swipeRefreshTrigger)
        wrapper.setHeaderAlpha(0f)
    }


    /**
     * Ignores the callback argument; results come back when the presenter calls the show and
     * failure methods, which deliver through listWrapper.
     */
    private val refreshListener: RecyclerListViewWrapper.RefreshListener<List<HotItem>, List<HotItem>> =
        object : RecyclerListViewWrapper.RefreshListener<List<HotItem>, List<HotItem>> {
            /**
             * 加载分页
             */
            override fun loadPage(
                wrapper: RecyclerListViewWrapper.RefreshCallback<List<HotItem>, List<HotItem>>?,
                force: Boolean
            ) {
                presenter.refresh(force)
            }

            override fun loadMore(wrapper: RecyclerListViewWrapper.RefreshCallback<List<HotItem>, List<HotItem>>?) {
                presenter.loadMore()
            }
        }


    /**
     * Inner class, so the span lookup can read the outer adapter, and onLayoutCompleted can read
     * and clear the outer refreshing flag.
     */
    inner class HotGridLayoutManager(context: Context, spanCount:Int) : GridLayoutManager(context,spanCount){

        init {
            setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup(){
                override fun getSpanSize(position: Int): Int {
                    // Before an adapter exists, every position takes a single column.
                    val adapter = this@ViewManagerImpl.adapter ?: return 1

                    val itemViewType = adapter.getItemViewType(position)
                        // View types 1, 3, 4, 5 and Int.MAX_VALUE span the whole row. With
                        // spanCount 2, type 3 returns 2 and type 0 returns 1.
                        if(itemViewType == 1 || itemViewType == Int.MAX_VALUE || itemViewType == 3
                            || itemViewType == 4 || itemViewType == 5){
                        return  spanCount;
                    }
                    return 1;

                }

            });
        }


        /**
         * With this false, RecyclerView runs no predictive pre-layout pass for item animations.
         */
        override fun supportsPredictiveItemAnimations(): Boolean {
            return false
        }

        override fun onLayoutCompleted(state: RecyclerView.State?) {
            super.onLayoutCompleted(state)
            if (state == null) {
                return
            }
            // This runs once per refresh. showRefreshedItems sets refreshing, and the flag is
            // cleared on the first completed layout that fails the state.isPreLayout check. Auto-play is
            // checked only then, when the refreshed items have been laid out.
            if (refreshing && !state.isPreLayout) {
                if (scrollPending) {
                    scrollPending = false
                }
                refreshing = false;
                // Uses the recyclerView stored by takeView; the scrollPending reset above only
                // clears the flag.
                autoPlayController?.checkAutoPlay(recyclerView)
            }
        }
    }



     /**
      * Spaces grid items by column. Full-row items get leftSpacing on both sides. In a half-width
      * row, the left item gets leftSpacing outside and rightSpacing inside, and the right item
      * gets the mirror image. With left 12 and right 6, that gives 12 px outer edges and a 12 px
      * gap between the columns.
      */
     class GridItemDecoration(

        private val leftSpacing: Int,
        private val rightSpacing: Int,
        private val bottomSpacing: Int,
        private val topSpacing: Int
    ) : RecyclerView.ItemDecoration() {
        private val skipPosition = -1
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val layoutManager = parent.layoutManager
            if(layoutManager is GridLayoutManager){
                // This cast needs the view to carry GridLayoutManager params, which holds here
                // because the check above ensures a GridLayoutManager.
                val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
                val position = parent.getChildLayoutPosition(view)
                //跳过没有布局位置的项
                if (position == skipPosition) {
                    return
                }
                //获取列数
                val columnCount = layoutManager.spanCount

                //获取跨列数
                val span = layoutParams.spanSize
                // An item fills the row when there is one column or its span equals the column
                // count.
                val isSingleLinHead = columnCount == 1 || span == columnCount
                    val gridSpan = layoutParams.spanIndex
                    if(isSingleLinHead){
                        //填满一行的项，只有展开的头条卡片留顶部间距
                        val viewHolder = parent.findContainingViewHolder(view)
                        var expand = false
                        if (viewHolder is HotHeadLineViewHolder) {
                            expand = viewHolder.isExpanded()
                        }
                        // Only an expanded HotHeadLineViewHolder gets a top offset. With
                        // topSpacing 10 and bottomSpacing 4 that offset is 6, and every other
                        // full-row item gets 0.
                        val intervalY = if (expand) topSpacing - bottomSpacing else 0
                        outRect.set(leftSpacing, intervalY, leftSpacing, topSpacing);
                    }else{
                        //根据所在列来设置左右边距
                        if (gridSpan == 0 ) {
                            //左边
                            outRect.set(leftSpacing, 0, rightSpacing, bottomSpacing)
                        } else if (gridSpan == columnCount - 1) {
                            //右边
                            outRect.set(rightSpacing, 0, leftSpacing, bottomSpacing)
                        }
                    }

                    // Logs every computed offset for positioned grid items.
                    LivingLog.logInfo("GridItemDecoration","position:${position},ourRect:${outRect}")
                }
        }
    }



}
