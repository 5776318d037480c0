package com.bralefen.staggeredfeed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseFragment
import com.bralefen.staggeredfeed.sub.feed.Contract
import com.bralefen.staggeredfeed.sub.feed.ShowConfig
import com.bralefen.staggeredfeed.sub.feed.SubStaggeredFeedFragment
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean

/**
 * A staggered feed page of one explore category. Its arguments (see
 * home.classify.ExploreClassifyFeedFragment.createWithArguments) name the category, its
 * sub-categories, the position of its tab, how long saved data stays valid, the cell config, the
 * "not interested" switch and the bottom margin. The list of the first sub-category is shown by a
 * [SubStaggeredFeedFragment] in the [R.id.feed_layout] container, with the plugins set here.
 */
open class StaggeredFeedFragment : BaseFragment() {

    private var feedCategories: List<FeedCategory> = emptyList()
    private var category: TitleCategoryBean? = null
    private var tagPosition = 0
    private var dataValidateTime = 0L
    private var isTagBanner = false
    private var showConfig = ShowConfig.DEFAULE_SHOWCONFIG
    private var showNotLike = false
    private var marginBottom = 0
    private var plugins: List<StaggeredFeedPlugin> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            feedCategories = getParcelableArrayList<FeedCategory>("key_feed_category_list") ?: emptyList()
            category = getParcelable("key_category")
            tagPosition = getInt("key_tag_position", 0)
            dataValidateTime = getLong("key_data_validate_time", 0L)
            isTagBanner = getBoolean("key_is_tag_banner", false)
            showConfig = getParcelable("key_feed_grid_show_config") ?: ShowConfig.DEFAULE_SHOWCONFIG
            showNotLike = getBoolean("key_show_not_like", false)
            marginBottom = getInt("key_margin_bottom", 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return FrameLayout(inflater.context).apply {
            id = R.id.feed_layout
            setPadding(0, 0, 0, marginBottom)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val feedCategory = feedCategories.firstOrNull() ?: return
        var feedView = childFragmentManager.findFragmentById(R.id.feed_layout) as? SubStaggeredFeedFragment
        if (feedView == null) {
            feedView = SubStaggeredFeedFragment.newInstance(
                category?.rank_name ?: feedCategory.requestTag, category?.name ?: feedCategory.name,
                feedCategory, tagPosition, isTagBanner, dataValidateTime, showConfig, showNotLike, 0
            )
            childFragmentManager.beginTransaction().add(R.id.feed_layout, feedView).commitNowAllowingStateLoss()
        }
        feedView.plugins = plugins
    }

    fun getCategory(): TitleCategoryBean? = category

    /** Sets the plugins of the list; call before the view is created. */
    fun setPlugins(plugins: List<StaggeredFeedPlugin>) {
        this.plugins = plugins
        subFragment()?.plugins = plugins
    }

    /** The page showing the list; before it exists, an empty one. */
    fun getFeedView(): BaseStaggeredFragment = subFragment() ?: EmptyFeedView

    fun getFeedCount(): Int = getFeedView().getCount()

    /** Scrolls the list to the top and loads it again. */
    fun refresh() {
        getFeedView().refresh()
    }

    /** The presenter of the list, once the page showing it is attached. */
    fun getPresenter(): Contract.Presenter? = subFragment()?.takeIf { it.isAdded }?.presenter

    private fun subFragment(): SubStaggeredFeedFragment? =
        if (isAdded) childFragmentManager.findFragmentById(R.id.feed_layout) as? SubStaggeredFeedFragment else null

    private object EmptyFeedView : BaseStaggeredFragment {
        override fun getRecyclerView(): RecyclerView? = null

        override fun getCount(): Int = 0

        override fun refresh() {}
    }
}
