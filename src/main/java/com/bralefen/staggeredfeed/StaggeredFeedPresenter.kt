/*
 * Drives a staggered feed list split into categories. It keeps the category list and the selected
 * index, loads a first page by pairing a lives request with a card request, then appends later
 * pages using a cursor, and reports each result through a RefreshCallback. restoreState or
 * updateCategories must run before refreshHead or loadMore. Until then currentCategory reads an
 * empty list at index -1 and throws. refreshHead replaces items and baseFeeds and stores the
 * returned FeedsSetting, which loadMore later sends along with the cursor. The category list and
 * the selection survive recreation as a parcelable State in the saved Bundle.
 */
package com.bralefen.staggeredfeed

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.view.View
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.DispatchChannelFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.KParcelable
import com.bralefen.kotlin.doubleUseCase
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.home.bean.CardInfo
import com.bralefen.network.service.live.GetLiveParams
import com.bralefen.topic.model.category.FeedsSetting

class StaggeredFeedPresenter(
    /**
     * 点击事件的[Listener]
     */
    private val listener: Listener?,
    private val getStaggeredLivesUseCase: GetStaggeredLivesUseCase,
    private val getCardUseCase: GetCardUseCase
) : StaggeredFeedContract.Presenter {

    /**
     * 视图管理器
     */
    private var viewManager: StaggeredFeedContract.ViewManager? = null

    /**
     * 最后一次成功的头部刷新返回的 [FeedsSetting]
     */
    private var feedsSetding: FeedsSetting? = null

    /**
     * 当前的分类列表
     */
    private var feedCategories: List<FeedCategory> = listOf()

    /**
     * 当前选择的分类在 [feedCategories] 中对应的下标
     */
    private var selectedIndex = -1

    /**
     * 当前在列表上显示的元素
     */
    private var items: List<StaggeredFeedItem> = listOf()

    /**
     * 当前的流数据
     */
    private var baseFeeds: List<BaseFeed> = listOf()

    /**
     * 加载更多时使用的游标
     */
    var cursor: String = ""
        private set

    /**
     * 列表的加载状态，true 可以进行下一次请求，反之认为还没加载出第一页数据
     */
    var isLoaded = false
        private set

    /**
     * 下一次请求能否有数据，为 true 则可以继续请求数据
     */
    var isHasMore = false
        private set

    /**
     * 插件列表
     */
    private var plugins: List<StaggeredFeedPlugin> = listOf()

    /**
     * 返回当前选择的分类的数据，对应 [selectedIndex] 的值在 [feedCategories] 中获取
     */
    val currentCategory: FeedCategory
        get() = feedCategories[selectedIndex]

    /**
     * Returns true and leaves the selection unchanged when index is out of range. Otherwise it
     * stores index and returns whether it differs from the old value, because also reads
     * selectedIndex before the assignment. Example with 4 categories: selectedIndex 2 and index 2
     * gives false; index 3 gives true and stores 3; index 5 gives true and keeps 2.
     */
    override fun updateSelectedIndex(index: Int): Boolean {
        val notifyIndex =
            if (index < 0 || feedCategories.size <= index) {
                true
            } else {
                index != selectedIndex.also { selectedIndex = index }
            }
        return notifyIndex
    }

    override fun onTitleCategorySelected(
        categoryBean: TitleCategoryBean?,
        index: Int,
        flag: Boolean,
        position: Int
    ) {
        selectedIndex = position
    }

    /**
     * 返回当前列表所有可见的元素
     */
    override fun getCurrentItems(): List<StaggeredFeedItem> {
        // Each visible position is looked up in items, which also holds the Cards entry when one
        // was inserted. With no view manager attached, or no range reported, the result is an
        // empty list.
        return viewManager?.getVisibleRange()?.map { items[it] } ?: emptyList()
    }

    override fun refreshHead(
        refreshCallback: RecyclerListViewWrapper.RefreshCallback<List<StaggeredFeedItem>, List<StaggeredFeedItem>>?,
        outside: Boolean
    ) {
        // The category is captured here so the callback can drop a response that arrives after the
        // user switched categories; the check compares with != (equals).
        val category = currentCategory
        val getLiveParams = GetLiveParams(
            requestTag = category.requestTag,
            resource = category.name_source
        )
        // The lives request gets an empty item list because this is a fresh first page, and the
        // card request is keyed by the category's bannerTag; both results reach the single
        // callback below.
        doubleUseCase(
            GetStaggeredLivesUseCaseParams(getLiveParams, listOf()), getStaggeredLivesUseCase,
            category.bannerTag, getCardUseCase
        ) { first, second ->
            // 请求完成时确保当前的分类未发生改变
            if (currentCategory != category) return@doubleUseCase
            // On failure the list is marked as not loaded and without more, and null items are
            // reported.
            first.fold({
                isLoaded = false
                isHasMore = false
                refreshCallback?.onRefreshed(
                    null,
                    isLoaded,
                    isHasMore
                )
                Unit
            }, { result ->
                val wrapper = result.wrapper
                feedsSetding = result.feedsSetting
                // 获取下一次请求需要的数据
                cursor = wrapper.offset?.takeIf { it.length > 0 }?.toString() ?: cursor
                isHasMore = wrapper.more
                isLoaded = true
                val items = arrayListOf<StaggeredFeedItem>().apply {
                    addAll(wrapper.data.map { it.first })
                }
                // Cards are used only from a successful Right result holding Cards; a failed or
                // differently typed card result is ignored.
                val cards: Cards? = (second as? Either.Right)?.b as? Cards
                // Cards go to index 0 only when both the cards and the feed page are non-empty, so
                // an empty feed never shows cards alone.
                if (cards != null && cards.isNotEmpty() && items.isNotEmpty()) {
                    items.add(0, cards)
                }
                this.items = items
                // baseFeeds keeps only non-null second values, so its indices need not line up
                // with items, which may also start with Cards.
                this.baseFeeds = wrapper.data.mapNotNull { it.second }
                refreshCallback?.onRefreshed(items, isLoaded, wrapper.more)
                Unit
            })
        }
    }

    override fun restoreState(
        feedCategories: List<FeedCategory>,
        selectedIndex: Int,
        savedInstanceState: Bundle?
    ) {
        // Saved state, read under the same key that onSaveInstanceState writes, takes precedence
        // over the passed arguments.
        val state =
            savedInstanceState?.getParcelable<State>("staggeredfeedpresenter_state_key")
        if (state == null) {
            this.feedCategories = feedCategories
            this.selectedIndex = selectedIndex
        } else {
            this.feedCategories = state.feedCategoryList
            this.selectedIndex = state.selectedPosition
        }
        // Going through updateCategories clamps an out-of-range index to 0 and pushes the
        // categories to the view manager, if one is attached.
        updateCategories(this.feedCategories, this.selectedIndex)
    }

    override fun attachViewManager(viewManager: StaggeredFeedContract.ViewManager) {
        // The view manager is linked back to this presenter before being stored.
        viewManager.attachPresenter(this)
        this.viewManager = viewManager
    }

    override fun getSelectedIndex(): Int = selectedIndex

    override fun setPlugins(plugins: List<StaggeredFeedPlugin>) {
        this.plugins = plugins
    }

    override fun loadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<StaggeredFeedItem>, List<StaggeredFeedItem>>?) {
        val category = currentCategory
        // The request sends the cursor, every item shown so far and the FeedsSetting from the last
        // successful head refresh, which is null if none has succeeded yet.
        getStaggeredLivesUseCase.execute(
            GetStaggeredLivesUseCaseParams(
                GetLiveParams(
                    category.requestTag,
                    cursor,
                    resource = category.name_source
                ), items, feedsSetding
            )
        ) {
            // 请求完成时确保当前的分类未发生改变
            if (currentCategory != category) return@execute
            // The same stale-category check as in refreshHead runs before this; a failure clears
            // isLoaded and isHasMore and reports null.
            it.fold({
                isLoaded = false
                isHasMore = false
                callback?.onMoreLoaded(null, isLoaded, isHasMore)
                Unit
            }, {
                val wrapper = it.wrapper
                cursor = wrapper.offset?.takeIf { it.length > 0 }?.toString() ?: cursor
                isHasMore = wrapper.more
                isLoaded = true
                val dataList = wrapper.data.let { result ->
                    arrayListOf<StaggeredFeedItem>().apply {
                        addAll(result.map { it.first })
                    }
                }
                // Unlike refreshHead, this appends to baseFeeds and items, while the callback
                // receives only the new page in dataList.
                baseFeeds = baseFeeds.plus(wrapper.data.mapNotNull { it.second })
                items = items.plus(dataList)
                callback?.onMoreLoaded(
                    dataList,
                    isLoaded,
                    isHasMore
                )
                Unit
            })
        }
    }

    fun updateCategories(feedCategories: List<FeedCategory>, selectedIndex: Int) {
        // The list is copied into a new ArrayList, so later changes to the caller's list do not
        // alter the stored categories.
        this.feedCategories = ArrayList(feedCategories)
        // Example with 3 categories: index 3 or -1 becomes 0, and index 1 stays 1.
        this.selectedIndex = if (selectedIndex < 0 || feedCategories.size <= selectedIndex) 0 else selectedIndex
        viewManager?.showCategories(feedCategories, this.selectedIndex)
    }

    override fun onDestroy() {
        // Pending requests still update state after this, but getCurrentItems returns an empty
        // list.
        viewManager = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The elapsed-realtime timestamp goes under its own key beside the state.
        outState.putParcelable("staggeredfeedpresenter_state_key", State(feedCategories, selectedIndex))
        outState.putLong("key_save_data_timestamp", SystemClock.elapsedRealtime())
    }

    /**
     * writeToParcel writes the list and then the int, and the Parcel constructor reads them back
     * in that same order, so both must change together.
     */
    data class State(val feedCategoryList: List<FeedCategory>, val selectedPosition: Int) : KParcelable {
        constructor(source: Parcel) : this(
            ArrayList<FeedCategory>().apply { source.readList(this, FeedCategory::class.java.classLoader) }, source.readInt()
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeList(feedCategoryList)
            dest.writeInt(selectedPosition)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<State> = object : Parcelable.Creator<State> {
                override fun createFromParcel(source: Parcel): State = State(source)
                override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Carries the data of one dispatch-channel click to Listener.onDispatchChannelClick; name and
     * title are copied from dcf when the object is built.
     */
    data class ClickDispatchChannelFeedInfo(
            val view: View,
            val liveList: List<LiveFeed>,
            val position: Int,
            val dcf: DispatchChannelFeed,
            val from: String
    ) {
        val name = dcf.name
        val title = dcf.title
    }

    /**
     * Callbacks for category changes and for clicks on focus feeds, feeds, dispatch channels and
     * cards; most receive a Context to act on.
     */
    interface Listener {

        fun onCategoryChanged(
                feedCategory: FeedCategory,
                position: Int,
                fromValue: String,
                dispatchId: Int,
                context: Context
        )

        fun onFocusFeedClick(
                context: Context,
                focusFeed: BaseFocusFeed,
                fromValue: String,
                fromType: String,
                liveFeed: List<BaseFeed>,
                dispatchId: String,
                isTranslate: Boolean
        )

        fun onFeedClick(
                category: FeedCategory,
                homeTabIndex: Int,
                position: Int,
                list: List<BaseFeed>,
                feed: BaseFeed,
                fromValue: String,
                fromType: String,
                nextRequestId: Int,
                context: Context,
                isTraceAliveClick: Boolean,
                param: GetStaggeredLivesUseCaseParams,
                isTranslate: Boolean
        )

        fun onDispatchChannelClick(info: ClickDispatchChannelFeedInfo)

        fun onCardClick(
                cardFeed: CardInfo?,
                categoryPosition: Int,
                requestId: String
        )
    }
}
