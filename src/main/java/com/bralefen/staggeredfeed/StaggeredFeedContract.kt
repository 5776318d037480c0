package com.bralefen.staggeredfeed

import android.os.Bundle
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean

/**
 * The presenter and view manager of a staggered feed that shows several categories (sub-tabs) in
 * one list, one category at a time.
 */
interface StaggeredFeedContract {

    interface Presenter {
        /** Selects the category at index; true when the selection changed (or index is out of range). */
        fun updateSelectedIndex(index: Int): Boolean

        fun onTitleCategorySelected(categoryBean: TitleCategoryBean?, index: Int, flag: Boolean, position: Int)

        /** The items now visible on screen. */
        fun getCurrentItems(): List<StaggeredFeedItem>

        fun refreshHead(
            refreshCallback: RecyclerListViewWrapper.RefreshCallback<List<StaggeredFeedItem>, List<StaggeredFeedItem>>?,
            outside: Boolean
        )

        fun loadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<StaggeredFeedItem>, List<StaggeredFeedItem>>?)

        fun restoreState(feedCategories: List<FeedCategory>, selectedIndex: Int, savedInstanceState: Bundle?)

        fun attachViewManager(viewManager: ViewManager)

        fun getSelectedIndex(): Int

        fun setPlugins(plugins: List<StaggeredFeedPlugin>)

        fun onSaveInstanceState(outState: Bundle)

        fun onDestroy()
    }

    interface ViewManager {
        fun attachPresenter(presenter: Presenter)

        /** Adapter positions of the items on screen. */
        fun getVisibleRange(): IntRange

        fun showCategories(feedCategories: List<FeedCategory>, selectedIndex: Int)
    }
}
