/*
 * Builds and drives the home tab's pager and tabs for the presenter. initViews wires up the pager,
 * adapter, tabs and search entry, then shows any categories that arrived earlier. showCategories
 * replaces the adapter's list, and loadFeed turns a category's rank name into a pager index. A
 * category asked for before its page or the views exist is kept in pendingCategory. It is selected
 * once initViews or showCategories can find it.
 */
package com.bralefen.home

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean
import com.bralefen.home.channels.hot.HotFragment
import com.bralefen.home.classify.ExploreClassifyFeedFragment
import com.bralefen.main.TabFragListener
import com.bralefen.main.explore.activity.CityIconManager
import com.bralefen.main.message.ChatUnReadDotAndNumBean
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.search.SearchActivity
import com.bralefen.staggeredfeed.RequestCheckOverlap

/**
 * The home tab's views: a tab strip of categories and the search entry (SearchActivity) over a
 * pager with one page per category (HotFragment for the hot category, ExploreClassifyFeedFragment
 * for the others). A pull to refresh reloads the current page.
 */
class HomeViewManager : Contract.ViewManager {
    private var presenter: Contract.Presenter? = null
    private var context: Context? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var adapter: CategoryPagerAdapter? = null
    private var viewPagerMarginBottom = 0
    private var secondFloorListener: HomeFragment.OnSecondFloorScrollListener? = null
    private var overlapRequester: RequestCheckOverlap? = null
    private var categories: List<TitleCategoryBean> = emptyList()
    private var pendingCategory: String? = null
    private var pageVisible = true

    override fun setPresenter(presenter: Contract.Presenter) {
        this.presenter = presenter
        // The link goes both ways: the presenter calls back into this view manager through
        // attachView.
        presenter.attachView(this)
    }

    override fun onAttach(context: Context) {
        this.context = context
    }

    override fun setupPage(viewPagerMarginBottom: Int, secondFloorListener: HomeFragment.OnSecondFloorScrollListener?, overlapRequester: RequestCheckOverlap?) {
        this.viewPagerMarginBottom = viewPagerMarginBottom
        this.secondFloorListener = secondFloorListener
        this.overlapRequester = overlapRequester
    }

    override fun getLayoutResId(): Int = R.layout.home_fragment_start

    override fun initViews(view: View, fragmentManager: FragmentManager) {
        // The bottom margin from setupPage is applied here and again in getItem, so setupPage has
        // to run before initViews to take effect.
        val pager: ViewPager = view.findViewById(R.id.home_pager)
        (pager.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = viewPagerMarginBottom
        val pagerAdapter = CategoryPagerAdapter(fragmentManager)
        pager.adapter = pagerAdapter
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Every selection, including one made by loadFeed, goes back to the presenter as
                // the current category with no subcategory. A position past the end of the list is
                // ignored.
                categories.getOrNull(position)?.rank_name?.let { presenter?.showCategory(it, null) }
                overlapRequester?.requestCheckOverlap()
            }
        })
        val tabs: TabLayout = view.findViewById(R.id.home_tabs)
        tabs.setupWithViewPager(pager)
        view.findViewById<View>(R.id.home_search).setOnClickListener { it.context.startActivity(Intent(it.context, SearchActivity::class.java)) }
        viewPager = pager
        tabLayout = tabs
        adapter = pagerAdapter
        // Categories shown before the views existed are loaded into the new adapter here, and then
        // any waiting category is selected.
        pagerAdapter.update(categories)
        pendingCategory?.let { loadFeed(it, null) }
    }

    override fun showCategories(categories: List<TitleCategoryBean>) {
        // An empty list keeps the pages that are shown.
        if (categories.isEmpty()) {
            return
        }
        // A copy is kept, so later changes to the caller's list cannot shift the indexes that
        // loadFeed and onPageSelected rely on.
        this.categories = ArrayList(categories)
        adapter?.update(this.categories)
        pendingCategory?.let { loadFeed(it, null) }
    }

    override fun showCityIcon(cityIcon: CityIconManager.CityIconBean) {
        // Only the first city category's tab is retitled; if there is no city category, nothing
        // changes.
        val index = categories.indexOfFirst { it.isCity() }
        if (index < 0) {
            return
        }
        tabLayout?.getTabAt(index)?.text = cityIcon.title
    }

    override fun loadFeed(category: String?, subCategory: String?) {
        val index = categories.indexOfFirst { it.rank_name == category }
        val pager = viewPager
        // Example: with categories [hot, city] and the name "city", index is 1 and the pager moves
        // to page 1. With an unknown name, or before initViews, the name is kept and tried again
        // later.
        if (index < 0 || pager == null) {
            pendingCategory = category
            return
        }
        pendingCategory = null
        // Setting the item fires onPageSelected, which calls showCategory and then loadFeed again.
        // This check ends that round trip, because the index now matches.
        if (pager.currentItem != index) {
            pager.currentItem = index
        }
    }

    override fun getCurrentFragment(): Fragment? = adapter?.currentPage

    override fun setPageVisible(visible: Boolean) {
        // The flag is kept so that onResume can replay the last visibility to whichever page is
        // current then.
        pageVisible = visible
        (getCurrentFragment() as? TabFragListener)?.onTabVisible(visible)
        getCurrentFragment()?.userVisibleHint = visible
    }

    override fun onHiddenChanged(hidden: Boolean) {
        setPageVisible(!hidden)
    }

    override fun onStart() {
    }

    override fun onResume() {
        setPageVisible(pageVisible)
    }

    override fun onPause() {
    }

    override fun onPushMessage(message: BasePushMessage) {
        // Pushes are handled by the pages themselves.
    }

    override fun onUnreadChanged(bean: ChatUnReadDotAndNumBean) {
        // The home tab shows no unread count; the tab bar does.
    }

    override fun onRefresh() {
        (getCurrentFragment() as? TabFragListener)?.refresh()
    }

    override fun onPrepare() {
    }

    override fun onMove(yScrolled: Int, isComplete: Boolean, automatic: Boolean) {
    }

    override fun onRelease() {
    }

    override fun onComplete() {
    }

    override fun onReset() {
    }

    private inner class CategoryPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val items = ArrayList<TitleCategoryBean>()
        var currentPage: Fragment? = null
            private set

        fun update(list: List<TitleCategoryBean>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun getCount(): Int = items.size

        override fun getItem(position: Int): Fragment {
            val category = items[position]
            return if (category.isHot()) {
                // The hot page is told only whether a second-floor listener exists, not given the
                // listener itself.
                HotFragment.newInstance(viewPagerMarginBottom, secondFloorListener != null)
            } else {
                ExploreClassifyFeedFragment.createWithArguments(category, position, marginBottom = viewPagerMarginBottom)
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            val category = items[position]
            // A non-empty display name is used; otherwise the plain name is used.
            return if (!category.displayName.isNullOrEmpty()) category.displayName else category.name
        }

        /**
         * POSITION_NONE makes every page rebuild after update, so a new category list never leaves
         * an old fragment at an index.
         */
        override fun getItemPosition(any: Any): Int = POSITION_NONE

        override fun setPrimaryItem(container: ViewGroup, position: Int, any: Any) {
            super.setPrimaryItem(container, position, any)
            // Records the page the pager treats as current. getCurrentFragment, refresh and
            // visibility all go through this field.
            currentPage = any as? Fragment
        }
    }
}
