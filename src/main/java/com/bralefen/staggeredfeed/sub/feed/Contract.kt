package com.bralefen.staggeredfeed.sub.feed

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.home.bean.CardInfo
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.staggeredfeed.StaggeredDispatchChannelFeed
import com.bralefen.staggeredfeed.StaggeredFeedItem
import com.bralefen.staggeredfeed.StaggeredFeedPlugin

/** The presenter and the view manager of one category page of a staggered feed. */
interface Contract {

    interface Presenter {
        fun initArguments(tag: String, from: String, feedCategory: FeedCategory, index: Int, autoLoad: Boolean)

        /** The category is the schools one, which shows the school entry button. */
        fun isSchoolEntryEnabled(): Boolean

        /** The category is a party one, which shows the "play with" buttons. */
        fun isPartyPlayWithEnabled(): Boolean

        fun loadPage(
            callback: RecyclerListViewWrapper.RefreshCallback<List<StaggeredFeedItem>, List<StaggeredFeedItem>>?,
            forceRefresh: Boolean
        )

        fun loadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<StaggeredFeedItem>, List<StaggeredFeedItem>>?)

        fun attachView(viewManager: ViewManager)

        /** Takes back the saved list when it was saved less than duration ms ago. */
        fun restoreState(bundle: Bundle?, duration: Long)

        fun onSaveInstanceState(outState: Bundle)

        fun onResume()

        /** The page was shown or hidden. */
        fun onVisibilityChanged()

        fun setPlugins(plugins: List<StaggeredFeedPlugin>)

        fun getCount(): Int

        fun getItems(): List<StaggeredFeedItem>

        /** A cell came on screen. */
        fun onItemAttached(view: View, position: Int) {}

        fun onItemClick(view: View, position: Int)

        /** The user does not like the live at position. */
        fun onItemLongClick(v: View, position: Int)

        fun onActivityClick(view: View, position: Int)

        fun onChannelFeedClick(view: View, dispatchChannelFeed: StaggeredDispatchChannelFeed, position: Int)

        fun onCardClick(card: CardInfo?, position: Int)

        fun onCardChanged(card: CardInfo?, position: Int, newCard: CardInfo?, newPosition: Int)
    }

    interface ViewManager {
        fun getLayoutId(): Int

        fun setPresenter(presenter: Presenter)

        fun setPlugins(plugins: List<StaggeredFeedPlugin>)

        fun setConfig(showConfig: ShowConfig, showSchoolEntry: Boolean, offsetAware: AppBarOffsetAware?, topPadding: Int)

        fun takeViews(view: View, pool: RecyclerView.RecycledViewPool?)

        fun getRecyclerView(): RecyclerView?

        fun setFeedList(feedList: List<StaggeredFeedItem>, hasMore: Boolean, succeeded: Boolean)

        fun updateFeeds(originList: List<StaggeredFeedItem>, feedList: List<StaggeredFeedItem>)

        /** Shows the loading state and loads again; with scrollToTop, goes to the top first. */
        fun onLoadFinished(scrollToTop: Boolean)

        fun scrollToTopAndRefresh()

        fun resetToTop()

        /** Closes the open "not interested" panels. */
        fun resetNotLikeTouch()

        fun resetNotLikeTouch(smoothScroll: Boolean)

        fun showNetworkError()

        fun firstVisiblePosition(): Int

        fun indexOfItem(staggeredFeedItem: StaggeredFeedItem): Int

        /** The app bar above moved to verticalOffset. */
        fun setTranslationOffset(verticalOffset: Int)
    }
}
