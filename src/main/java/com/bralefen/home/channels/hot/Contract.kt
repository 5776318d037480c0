package com.bralefen.home.channels.hot

import android.content.Context
import android.view.View
import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.aspsine.swipetoloadlayout.SwipeTrigger
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Failure
import com.bralefen.staggeredfeed.RequestCheckOverlap
import com.bralefen.staggeredfeed.sub.feed.AppBarOffsetAware

/** The hot channel page (HotFragment): PresenterImpl loads and reports, ViewManagerImpl shows. */
interface Contract {

    interface Presenter {
        val liveFeeds: List<LiveFeed>
        val count: Int
        val hasMoreFeeds: Boolean
        val hotLiveStatistic: HotLiveStatistic
        fun buildFeedParams(): HotFeedParams
        /** The user does not like the feed at index (long press). */
        fun reportNotLike(index: Int)
        fun attachView(viewManager: ViewManager)
        fun start(hotName: String, tagPosition: Int, shouldReport: Boolean)
        /** Puts another feed (from position to, or a new one) where the disliked one was. */
        fun replaceAt(from: Int, to: Int)
        fun getItem(index: Int): BaseFeed
        fun loadMore()
        fun refresh(refresh: Boolean)
        fun onDestroy()
        fun onResume()
        fun onVisibleChanged(visible: Boolean)
        fun reportDisplay(index: Int)
        fun reportClick(index: Int)
        fun onShown()

        /** An item left the screen; nothing is reported for that. */
        fun onItemDetached(index: Int) {
        }
    }

    interface ViewManager {
        fun attachPresenter(presenter: Presenter)
        fun onRefreshFailed(failure: Failure)
        fun showRefreshedItems(hotItemList: List<HotItem>, hasMore: Boolean)
        fun showLoadMoreItems(hotItemList: List<HotItem>, hasMore: Boolean)
        fun showLoadMoreFailed(failure: Failure)
        fun setRefreshTriggers(
            bottomPadding: Int,
            offset: SwipeToLoadLayout.OnScrollOffset?,
            swipeTrigger: SwipeTrigger?,
            swipeRefreshTrigger: SwipeRefreshTrigger?,
            appBarOffsetAware: AppBarOffsetAware?,
            overlapChecker: RequestCheckOverlap?
        )
        fun resetNotLikeTouchOnRefresh(refresh: Boolean)
        fun showPushUrgent(pushUrgentBean: PushUrgentBean)
        fun hidePushUrgent(pushUrgentBean: PushUrgentBean)
        fun onAttach(context: Context?)
        fun resetNotLikeTouch()
        fun updateListWithDiff(oldList: List<HotItem>, newList: List<HotItem>)
        fun scrollToTopAndRefresh(force: Boolean)
        fun getLayoutRes(): Int
        fun takeView(view: View)
        fun findItemPosition(hotItem: HotItem): Int
        fun findAdapterPosition(position: Int): Int
        fun showNetworkError(failure: Failure)

        /** The page's tab or user visibility changed; the views keep their state. */
        fun setTabVisible(visible: Boolean) {
        }

        fun onUserVisibleChanged(visible: Boolean) {
        }
    }
}
