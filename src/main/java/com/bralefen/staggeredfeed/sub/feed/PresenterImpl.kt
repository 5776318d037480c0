/*
 * Drives one tab of a staggered live feed: it loads a first page together with a banner card,
 * appends later pages by offset, and sends clicks and dismissals on to the Listener or the view
 * manager. Two lists run side by side: items, which the view shows, and baseFeeds, which holds the
 * feed behind each item or null. Every path that changes one list changes the other in step.
 * initArguments must run before loading, clicking or state checks, and attachView must run before
 * any call that touches the view. Both lists are saved into a Bundle with a timestamp and are
 * restored only while that save is younger than a duration the caller passes.
 */
package com.bralefen.staggeredfeed.sub.feed

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.view.View

import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean
import com.bralefen.advertmanager.AdConstant
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.home.notlike.NotLikeHandler
import com.bralefen.home.notlike.NotLikeParams
import com.bralefen.home.notlike.PostNotLikeUseCase
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.doubleUseCase
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.home.bean.CardInfo
import com.bralefen.network.service.live.GetLiveParams
import com.bralefen.staggeredfeed.ActivityItem
import com.bralefen.staggeredfeed.BaseFeedItem
import com.bralefen.staggeredfeed.Cards
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.staggeredfeed.GetCardUseCase
import com.bralefen.staggeredfeed.GetStaggeredLivesUseCase
import com.bralefen.staggeredfeed.GetStaggeredLivesUseCaseParams
import com.bralefen.staggeredfeed.SectionTitle
import com.bralefen.staggeredfeed.StaggeredDispatchChannelFeed
import com.bralefen.staggeredfeed.StaggeredFeedItem
import com.bralefen.staggeredfeed.StaggeredFeedPlugin
import com.bralefen.staggeredfeed.StaggeredFeedPresenter
import com.bralefen.staggeredfeed.TilesItem
import com.bralefen.topic.model.category.FeedsSetting
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.LivingLog

/**
 * scheduleInterface is optional; when it is null, the focus notifications in loadMore and
 * onVisibilityChanged are skipped.
 */
internal class PresenterImpl(
        private val listener: StaggeredFeedPresenter.Listener,
        private val getStaggeredLivesUseCase: GetStaggeredLivesUseCase,
        private val getCardUseCase: GetCardUseCase,
        private val postNotLikeUseCase: PostNotLikeUseCase,
        private val scheduleInterface: ScheduleInterface?
) : Contract.Presenter {

    /**
     * Set only by attachView; showLoading, restoreState, onItemLongClick and notLikeHelper throw
     * if they run before it.
     */
    private lateinit var viewManager: Contract.ViewManager
    /**
     * This class only reads it, so the listener always receives 0 for the selected index.
     */
    private var selectedIndex = 0

    private lateinit var tag: String
    private lateinit var from: String
    private lateinit var feedCategory: FeedCategory
    /**
     * Stays -1 until initArguments supplies the tab index that onItemClick passes on.
     */
    private var feedIndex = -1
    private var needAutoLoad = false
    private var feedsSetting: FeedsSetting? = null

    /**
     * Each update assigns a new list here instead of mutating the old one, so updateFeeds can be
     * given the previous list and the new list as separate objects.
     */
    private var items = emptyList<StaggeredFeedItem>()

    /**
     * Aligned with items by index: entry i is the feed behind items[i], or null for entries such
     * as the banner card. onItemClick reads baseFeeds[i] for every index of items, so this list
     * must be at least as long as items.
     */
    private var baseFeeds = emptyList<BaseFeed?>()// 如果item是用于不喜欢的列表的时候，同时存在feed，如果不是为null
    var more = false
    var success = false
    /**
     * Paging cursor sent by loadMore and in the click state; it changes only when a response
     * carries a non-empty offset.
     */
    var offset = ""
        private set
    private var plugins = emptyList<StaggeredFeedPlugin>()

    /**
     * Snapshot saved across instance state. The Parcel constructor reads fields in the same order
     * writeToParcel writes them: item list, offset, more, success, baseFeeds.
     */
    internal data class State(
            val feedList: List<StaggeredFeedItem>,
            val offset: String,
            val more: Boolean,
            val success: Boolean,
            val baseFeeds: List<BaseFeed?>
    ) : Parcelable {

        // Booleans travel as ints, so only a stored 1 reads back as true. The readString()!! holds
        // because offset is a non-null String when it is written.
        constructor(source: Parcel) : this(
                arrayListOf<StaggeredFeedItemWrapper>().apply {
                    source.readList(this, StaggeredFeedItemWrapper::class.java.classLoader)
                }.asSequence()
                        .map { it.concret }
                        .filterNotNull()
                        .toList(),
                source.readString()!!,
                1 == source.readInt(),
                1 == source.readInt(),
                arrayListOf<BaseFeed?>().apply {
                    // Elements are written with writeList, so nulls keep their index and the
                    // restored baseFeeds keeps its alignment with feedList.
                    source.readList(this, BaseFeed::class.java.classLoader)
                }
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // StaggeredFeedItem has several concrete types, so each item is wrapped and written
            // into a slot for its own type, which tells the reader what to rebuild.
            val list = feedList.map { StaggeredFeedItemWrapper.wrap(it) }
            dest.writeList(list)
            dest.writeString(offset)
            dest.writeInt(if (more) 1 else 0)
            dest.writeInt(if (success) 1 else 0)
            dest.writeList(baseFeeds)
        }

        override fun describeContents(): Int {
            return 0
        }

        // Naming the companion CREATOR gives State the static CREATOR field that Parcel looks up
        // when it rebuilds the object.
        companion object CREATOR : Parcelable.Creator<State> {
            override fun createFromParcel(parcel: Parcel): State = State(parcel)

            override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
        }
    }

    /**
     * wrap fills exactly one of the six slots and leaves the rest null.
     */
    internal data class StaggeredFeedItemWrapper(
            val cards: Cards?,
            val baseFeedItem: BaseFeedItem?,
            val activityItem: ActivityItem?,
            val sectionTitle: SectionTitle?,
            val sdcf: StaggeredDispatchChannelFeed? = null,
            val tilesItem: TilesItem? = null) : Parcelable {

        /**
         * Six fields are read, matching the six writeParcelable calls below.
         */
        constructor(source: Parcel) : this(
                source.readParcelable<Cards>(Cards::class.java.classLoader),
                source.readParcelable(BaseFeedItem::class.java.classLoader),
                source.readParcelable(ActivityItem::class.java.classLoader),
                source.readParcelable(SectionTitle::class.java.classLoader),
                source.readParcelable(StaggeredDispatchChannelFeed::class.java.classLoader),
                source.readParcelable(TilesItem::class.java.classLoader)
        )

        /**
         * All six fields are checked here; a wrapper read back from a parcel with no item set
         * yields null, and the State constructor then drops it from the restored list.
         */
        val concret: StaggeredFeedItem?
            get() {
                return cards ?: baseFeedItem ?: activityItem ?: sectionTitle ?: sdcf ?: tilesItem
            }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(cards, 0)
            dest.writeParcelable(baseFeedItem, 0)
            dest.writeParcelable(activityItem, 0)
            dest.writeParcelable(sectionTitle, 0)
            // must mirror the fields read by the Parcel constructor
            dest.writeParcelable(sdcf, 0)
            dest.writeParcelable(tilesItem, 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<StaggeredFeedItemWrapper> = object : Parcelable.Creator<StaggeredFeedItemWrapper> {
                override fun createFromParcel(source: Parcel): StaggeredFeedItemWrapper = StaggeredFeedItemWrapper(source)

                override fun newArray(size: Int): Array<StaggeredFeedItemWrapper?> = arrayOfNulls(size)
            }

            /**
             * The when has no else branch, so it compiles only because these branches cover every
             * StaggeredFeedItem subtype. If an item matches more than one type, the branch order
             * decides its slot.
             */
            fun wrap(item: StaggeredFeedItem): StaggeredFeedItemWrapper {
                return when (item) {
                    is Cards -> StaggeredFeedItemWrapper(item, null, null, null)
                    is TilesItem -> StaggeredFeedItemWrapper(null, null, null, null, null, item)
                    is BaseFeedItem -> StaggeredFeedItemWrapper(null, item, null, null)
                    is ActivityItem -> StaggeredFeedItemWrapper(null, null, item, null)
                    is SectionTitle -> StaggeredFeedItemWrapper(null, null, null, item)
                    is StaggeredDispatchChannelFeed -> StaggeredFeedItemWrapper(null, null, null, null, item)
                }
            }
        }
    }

    /**
     * Converts presenter indices and items into positions in the view manager through indexOfItem;
     * an index outside items maps to -1.
     */
    private val notLikeHelper = object : NotLikeHandler.NotLikeHelper<Pair<StaggeredFeedItem, BaseFeed?>> {
        override fun mapPosition(index: Int): Int {
            return if (hasItemAt(index)) viewManager.indexOfItem(items[index]) else -1
        }

        override fun positionOf(item: Pair<StaggeredFeedItem, BaseFeed?>): Int {
            return viewManager.indexOfItem(item.first)
        }
    }

    /**
     * For example, with three items positions 0 to 2 pass, while -1 and 3 are rejected before
     * items is read.
     */
    private fun hasItemAt(index: Int): Boolean {
        val count = items.size
        return index in 0 until count
    }

    /**
     * A stored 0 means no timestamp, and a duration of 0 or less turns restoring off. Example:
     * saved at 10000 ms, now 70000 ms, duration 60000 gives 60000 < 60000, which is false, so the
     * data counts as stale.
     */
    private fun isSaveDataFresh(savedInstanceState: Bundle?, duration: Long): Boolean {
        return if (savedInstanceState != null) {
            val savedTime = savedInstanceState.getLong("key_save_data_timestamp", 0L)
            savedTime != 0L && duration > 0 && SystemClock.elapsedRealtime() - savedTime < duration
        } else {
            false
        }
    }

    /**
     * Sets the lateinit fields that loadPage, the click handlers and the Enabled checks read;
     * calling any of those first throws.
     */
    override fun initArguments(tag: String, from: String, feedCategory: FeedCategory, index: Int, autoLoad: Boolean) {
        this.tag = tag
        this.from = from
        this.feedCategory = feedCategory
        this.feedIndex = index
        this.needAutoLoad = autoLoad
    }

    /**
     * Needs an exact tag match, while the party check below accepts any tag that contains the
     * category string.
     */
    override fun isSchoolEntryEnabled(): Boolean {
        return feedCategory.requestTag == "schools"
    }

    override fun isPartyPlayWithEnabled(): Boolean {
        return feedCategory.requestTag.contains(TitleCategoryBean.PARTY_CATEGORY)
    }


    override fun loadPage(callback: RecyclerListViewWrapper.RefreshCallback<List<StaggeredFeedItem>, List<StaggeredFeedItem>>?, forceRefresh: Boolean) {
        // A refresh always asks for the first page with a null offset and no existing items,
        // whatever offset is stored.
        val params = GetLiveParams(feedCategory.requestTag, null, 0, false, feedCategory.name_source)
        val useCaseParams = GetStaggeredLivesUseCaseParams(params, emptyList())
        // The lambda receives both the lives result and the banner card result.
        doubleUseCase(useCaseParams, getStaggeredLivesUseCase, feedCategory.bannerTag, getCardUseCase) { wrapperResult: Either<Failure, GetStaggeredLivesUseCase.GetStaggeredLivesUseCaseResult>, cardResult: Either<Failure, Cards> ->
            wrapperResult.fold({
                // On failure the callback gets a null list, and items and baseFeeds keep their
                // previous contents.
                more = false
                success = false
                callback?.onRefreshed(null, success, more)
                Unit
            }, { result ->
                val wrapper = result.wrapper
                feedsSetting = result.feedsSetting
                // 如果offset是空，之前是什么就是什么把
                offset = if (wrapper.offset?.isNotEmpty() == true) wrapper.offset!! else offset

                more = wrapper.more
                success = true
                val list = arrayListOf<StaggeredFeedItem>()
                // Each data entry pairs an item with its feed; the pairs are split into the two
                // aligned lists.
                list.addAll(wrapper.data.map { it.first })
                baseFeeds = wrapper.data.map { it.second }
                (cardResult as? Either.Right)?.b?.let { card ->
                    if (card.isNotEmpty() && list.isNotEmpty()) {
                        // The banner goes in only when both the card and the page have content. A
                        // copy carrying the banner prefix plus tag goes first, and a null is added
                        // at baseFeeds index 0. Example: 5 lives give 6 items with the card at 0
                        // and baseFeeds of null, f0 to f4.
                        list.add(0, card.copy(card.component1(), AdConstant.channelBannerPrefix + tag))
                        baseFeeds = baseFeeds.toMutableList().apply { add(0, null) }
                    }
                }
                items = list
                callback?.onRefreshed(items, true, wrapper.more)
                Unit
            })
        }

    }

    override fun onItemClick(view: View, position: Int) {
        if (!hasItemAt(position)) {
            return
        }
        val item = items[position]
        // Logs each item's author name and its feed's verified name, using "---" and "++" where
        // either is missing.
        for (i in 0 until items.size) {
            val feedItem = items[i] as? BaseFeedItem
            val name = "${feedItem?.authorName ?: "---"}${(baseFeeds[i] as? LiveFeed)?.author?.verifiedName ?: "++"}"
            LivingLog.logInfo("onNotLikeClick", "$name")
        }
        if (item is BaseFeedItem) {
            // The feed is matched by relatedId rather than by position, and the first match wins;
            // with no match the click does nothing.
            val feed = baseFeeds.firstOrNull { it?.relateid == item.relatedId }
            if (feed != null) {
                // 生成state
                val params = GetLiveParams(feedCategory.requestTag, offset, 0, false, feedCategory.name_source)
                // Carries the current offset, items and feedsSetting, the same parameters loadMore
                // would send.
                val state = GetStaggeredLivesUseCaseParams(params, items, feedsSetting)
                // filterNotNull drops the banner's null, so with a banner at 0, item position 3
                // corresponds to index 2 of the list passed here.
                listener.onFeedClick(feedCategory, selectedIndex, position, baseFeeds.filterNotNull(), feed, tag, from, feedIndex, view.context, needAutoLoad, state, more)
            }
        }

    }

    override fun attachView(viewManager: Contract.ViewManager) {
        // The view manager gets the presenter before this field is assigned.
        viewManager.setPresenter(this)
        this.viewManager = viewManager
    }

    override fun restoreState(bundle: Bundle?, duration: Long) {
        // Without a saved State, or when it is stale, every field is left as it was; a restore
        // also pushes the lists to the view manager right away.
        bundle?.getParcelable<State>("substaggeredfeedpresenter_state_key")?.run {
            if (isSaveDataFresh(bundle, duration)) {
                // 重置
                items = feedList
                this@PresenterImpl.offset = this.offset
                this@PresenterImpl.more = this.more
                this@PresenterImpl.success = this.success
                this@PresenterImpl.baseFeeds = this.baseFeeds
                viewManager.setFeedList(items, more, success)
            }
        }
    }

    override fun onItemLongClick(v: View, position: Int) {
        if (!hasItemAt(position)) {
            return
        }
        // Pins the current view manager for the asynchronous not-like callback.
        val viewManager = viewManager
        val top = viewManager.firstVisiblePosition()
        val item = items[position] as? BaseFeedItem
        item?.run {
            // Only BaseFeedItem entries send a not-like request. A failure shows a network error,
            // success does nothing, and the list change below does not depend on this result.
            postNotLikeUseCase.execute(NotLikeParams(relatedId, authorId)) { it ->
                it.fold({
                    viewManager.showNetworkError()
                }, {

                })
            }
        }
        // getOrNull gives null wherever baseFeeds has no entry for an index.
        val pairItems = items.mapIndexed { i, item -> Pair(item, baseFeeds.getOrNull(i)) }
        val notLikeHandler = NotLikeHandler(pairItems, position, top, notLikeHelper, 4)
        // Returns a replacement list of pairs, or null.
        val newList = notLikeHandler.replace()
        // Both lists come from the same pairs, so they stay aligned. In the null branch the entry
        // at position is removed from both lists instead.
        if (newList != null) {
            val oldItems = items
            // notify newList
            items = newList.map { it.first }
            baseFeeds = newList.map { it.second }
            newList.forEach {
                LivingLog.logInfo("onNotLikeClick", "${(it.first as? BaseFeedItem)?.authorName ?: "---"}${(it.second as? LiveFeed)?.author?.verifiedName ?: "++"}")
            }
            // Receives the previous list object and the new list object.
            viewManager.updateFeeds(oldItems, items)
        } else {
            val oldItems = items
            items = items.toMutableList().apply { removeAt(position) }
            baseFeeds = baseFeeds.toMutableList().apply { removeAt(position) }
            // notify item removed
            viewManager.updateFeeds(oldItems, items)
        }
    }

    override fun onCardClick(card: CardInfo?, position: Int) {
        // The source string is built from the tag, matching the per-tag prefix that loadPage puts
        // on the banner card.
        val from = "channel_banner_$tag"
        listener.onCardClick(card, position, from)
    }

    override fun onCardChanged(card: CardInfo?, position: Int, newCard: CardInfo?, newPosition: Int) {
    }

    override fun onActivityClick(view: View, position: Int) {
        if (!hasItemAt(position)) {
            return
        }
        val item = items[position]
        if (item is ActivityItem) {
            // Only an ActivityItem is forwarded, together with its target URL; other item types
            // are ignored.
            val toUrl = item.targetUrl
            listener.onCategoryChanged(feedCategory, selectedIndex, toUrl, position, view.context)
        }
    }

    override fun onChannelFeedClick(view: View, dispatchChannelFeed: StaggeredDispatchChannelFeed, position: Int) {
        // Unlike the other click handlers, this one takes the item directly and does not check the
        // position against items.
        val item = dispatchChannelFeed.dcf
        val source = from
        val info = StaggeredFeedPresenter.ClickDispatchChannelFeedInfo(view, dispatchChannelFeed.dispatchLives, position, item, source)
        listener.onDispatchChannelClick(info)
    }

    override fun onResume() {
        // Runs only while no items are loaded, whether from a page load or from restored state.
        if (items.isEmpty()) {
            showLoading(true)
        }
    }

    override fun loadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<StaggeredFeedItem>, List<StaggeredFeedItem>>?) {
        val params = GetLiveParams(feedCategory.requestTag, offset, 0, false, feedCategory.name_source)
        // Sends the current offset, items and feedsSetting so the use case can continue from where
        // the feed is.
        getStaggeredLivesUseCase.execute(GetStaggeredLivesUseCaseParams(params, items, feedsSetting)) { it ->
            it.fold({ _ ->
                more = false
                // On failure, more and success become false and the lists already loaded are kept.
                success = false
                callback?.onMoreLoaded(null, success, more)
                Unit
            }, { result ->
                val wrapper = result.wrapper
                // 如果offset是空，之前是什么就是什么把
                offset = if (wrapper.offset?.isNotEmpty() == true) wrapper.offset!! else offset
                more = wrapper.more
                success = true
                val list = wrapper.data.map { it.first }
                // Reports only the new page's LiveFeed entries; onVisibilityChanged reports all of
                // them.
                scheduleInterface?.onScheduleFocus(wrapper.data.map { it.second }.filterIsInstance<LiveFeed>(), UserUtilsLite.getUserId())
                // 这里没做数量判断，直接加上
                baseFeeds = baseFeeds + wrapper.data.map { it.second }
                // Both lists grow by the same count, so they stay aligned. Example: 6 items plus a
                // 4-item page give 10 items, while the callback receives only the 4 new ones.
                items = items + list
                callback?.onMoreLoaded(list, success, more)
                Unit
            })
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The keys and the elapsedRealtime timestamp written here are the ones restoreState and
        // isSaveDataFresh read back.
        val state = State(items, offset, more, success, baseFeeds)
        outState.putParcelable("substaggeredfeedpresenter_state_key", state)
        outState.putLong("key_save_data_timestamp", SystemClock.elapsedRealtime())
    }

    override fun onVisibilityChanged() {
        // Null entries, such as the banner's, and feeds that are not LiveFeed are skipped.
        val live = baseFeeds.filterIsInstance<LiveFeed>()
        scheduleInterface?.onScheduleFocus(live, UserUtilsLite.getUserId())
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Returns the current list object; later updates assign new lists to the field rather than
     * changing this one.
     */
    override fun getItems(): List<StaggeredFeedItem> = items

    /**
     * Throws if initArguments has not run, since from is lateinit.
     */
    fun fromSource(): String? {
        return from
    }

    /**
     * A true argument calls onLoadFinished(true) on the view manager, and false scrolls it back
     * with resetToTop.
     */
    fun showLoading(show: Boolean) {
        if (show) {
            viewManager.onLoadFinished(true)
        } else {
            viewManager.resetToTop()
        }
    }

    override fun setPlugins(plugins: List<StaggeredFeedPlugin>) {
        this.plugins = plugins
    }
}
