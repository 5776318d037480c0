/*
 * Hosts a pager with swiping turned off, with one page for each entry in a TabItem's menu.
 * bindData stores the live flag, the ids, the current uid and the goods, then attaches the
 * adapter. The adapter builds a native VirtualHallView for "image" tabs, a VirtualH5View that
 * loads the tab URL with ids appended for "h5" tabs, and a blank View for anything else. Each page
 * it builds is recorded by position in pageViews, so dispatchH5Result and refreshPage can reach it
 * later. The listeners and isScrollEnabled are read only when a page is built, so changing them
 * afterwards leaves existing pages as they are.
 */
package com.bralefen.guard.dialog.holder

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import com.bralefen.guard.dialog.bean.TabItem
import com.bralefen.profile.views.NoScrollViewPager
import com.bralefen.resources.utils.Resource
import com.bralefen.staggeredfeed.sub.h5.H5RouteListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils.H5Inner
import com.ixvavan.kuaiya.R
import org.json.JSONObject

@SuppressLint("ViewConstructor")
class VirtualHallMixView: ConstraintLayout {

    /**
     * offscreenPageLimit 3 keeps up to three pages on each side of the current one, so with four
     * or fewer tabs (positions 0 to 3) no built page is destroyed.
     */
    private val viewPager: NoScrollViewPager
    private var tabs: List<TabItem>? = null
    /**
     * Passed to each image page when it is built, so later changes do not reach existing pages.
     */
    var goods: List<String>? = null
        private set
    var isScrollEnabled: Boolean = false
    private var live: Boolean = false
    private var authorId: String? = null
    private var userId: String? = null
    private var liveId: String? = null
    var guardListener: VirtualGuardListener? = null
    var routeListener: H5RouteListener? = null

    // Page views by position, used to forward H5 results and refresh requests
    private val pageViews: MutableMap<Int, View> = mutableMapOf()

    /**
     * Both constructors repeat the same setup, so any change to it must be made in both.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_virtual_hall_mix, this, true)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        viewPager = findViewById(R.id.virtual_mix_viewpager)
        viewPager.setScrollEnabled(false)
        viewPager.offscreenPageLimit = 3
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_virtual_hall_mix, this, true)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        viewPager = findViewById(R.id.virtual_mix_viewpager)
        viewPager.setScrollEnabled(false)
        viewPager.offscreenPageLimit = 3
    }

    // One page per menu tab: a native hall for "image" tabs, a web page for "h5" tabs
    private val mixAdapter: PagerAdapter = object : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        // Stays 0 until bindData supplies a menu, so no page is built before then.
        override fun getCount(): Int = tabs?.size ?: 0

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        // The page's own view type decides how it is released, so replacing tabs while pages
        // exist does not depend on the current tab list.
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Only VirtualHallView pages get an explicit release; H5 and blank pages are just
            // removed from the container.
            when (`object`) {
                is VirtualHallView -> {
                    val imageView = `object`
                    imageView.release()
                }
            }
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // When tabs is null, tab is null and the else branch produces a blank View.
            val tab = tabs?.get(position)
            var view: View
            when (tab?.tabType) {
                "image" -> {
                    val imageView = VirtualHallView(context)
                    imageView.setGuardListener(guardListener)
                    imageView.setRouteListener(routeListener)
                    imageView.setScrollEnabled(isScrollEnabled)
                    imageView.bindData(live, tab, userId, goods)
                    view = imageView
                }
                "h5" -> {
                    val h5View = VirtualH5View(context)
                    view = h5View
                    // The 40dp top padding is applied even when the tab has no URL and nothing is
                    // loaded.
                    view.setPadding(0, Resource.dpToPx(40), 0, 0)
                    tab?.url?.let { url ->
                        val params = mutableMapOf<String, String>()
                        userId?.let { uid ->
                            params["occupierId"] = uid
                        }
                        authorId?.let { uid ->
                            params["authorId"] = uid
                        }
                        liveId?.let { id ->
                            params["liveId"] = id
                        }
                        // occupierId carries the uid captured in bindData, while userId is read
                        // again at the moment the page is built.
                        params["userId"] = UserUtilsLite.getUid()
                        val newUrl = H5Inner.appendParams(url, params)
                        h5View.setRouteListener(routeListener)
                        h5View.loadUrl(newUrl)
                    }
                }

                else -> {
                    view = View(context)
                }
            }
            // A position that is built again replaces its earlier entry.
            pageViews[position] = view
            container.addView(view)
            return view
        }
    }

    /**
     * Does nothing when the position has no recorded page or the page is not an H5 page.
     */
    fun dispatchH5Result(position: Int, data: JSONObject?) {
        val view = pageViews[position]
        if (view != null && view is VirtualH5View) {
            view.onH5Result(data)
        }
    }

    fun selectTab(position: Int, smooth: Boolean) {
        // Positions at or beyond the tab count are ignored, e.g. with 3 tabs, position 3 does
        // nothing.
        if (position < (tabs?.size ?: 0)) {
            viewPager.setCurrentItem(position, smooth)
        }
    }

    fun bindData(live: Boolean, data: TabItem?, id: String?, authorId: String?, liveId: String?, goods: List<String>?) {
        this.live = live
        this.authorId = authorId
        this.liveId = liveId
        this.userId = UserUtilsLite.getUid()
        this.goods = goods
        // A null data or menu still updates the fields above but keeps the previous tabs and
        // adapter.
        data?.menu?.let { tabList ->
            tabs = tabList
            // Assigning the adapter makes the pager build pages from the new list.
            viewPager.adapter = mixAdapter
        }
    }

    /**
     * Only H5 pages are refreshed; other positions are ignored.
     */
    fun refreshPage(position: Int) {
        val view = pageViews[position]
        if (view != null && view is VirtualH5View) {
            view.refresh()
        }
    }
}
