/*
 * Hosts one staggered feed page whose settings arrive through an arguments bundle built by
 * newInstance, with the actual work delegated to an injected presenter and view manager. onAttach
 * injects both objects and links them. onCreate reads the arguments and passes them on.
 * onViewCreated hands the inflated view and the plugins over and restores state. Because onCreate
 * and later callbacks read the lateinit presenter and viewManager, injection in onAttach has to
 * happen first. Callbacks that may arrive earlier check isInitialized before forwarding visibility
 * or app bar offset changes.
 */
package com.bralefen.staggeredfeed.sub.feed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseFragment
import com.bralefen.staggeredfeed.BaseStaggeredFragment
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.staggeredfeed.StaggeredFeedPlugin

class SubStaggeredFeedFragment : BaseFragment(), BaseStaggeredFragment, AppbaroffsetListener {
    private lateinit var categoryTag: String
    private lateinit var from: String
    private lateinit var feedCategory: FeedCategory
    private var isTagBanner: Boolean = false
    /**
     * Freshness window read from the arguments, 0 when absent; it is only used when onViewCreated
     * restores presenter state.
     */
    private var dataValidateTime: Long = 0
    private var showNotLike = false
    private var rvPaddingTop = 0

    lateinit var presenter: Contract.Presenter
    lateinit var viewManager: Contract.ViewManager

    /**
     * Stays -1 when the bundle has no tag position.
     */
    private var tagPosition: Int = -1
    /**
     * Handed to the view manager and presenter only in onViewCreated, so it must be assigned
     * before the view is created; later reassignment is not forwarded.
     */
    var plugins: List<StaggeredFeedPlugin> = emptyList()
    /**
     * Replaced only when the arguments hold a non-null show config.
     */
    private var mShowConfig = ShowConfig.DEFAULE_SHOWCONFIG

    override fun onAttach(context: Context) {
        // bindFragment has to set presenter and viewManager, because the next line reads presenter
        // and a lateinit read before assignment throws.
        InjectHelper.bindFragment(this, context)
        presenter.attachView(viewManager)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments this block is skipped and the lateinit strings stay unset, so the
        // initArguments call below throws; create the fragment through newInstance.
        arguments?.apply {
            categoryTag = getString("key_tag", "")
            from = getString("key_from", "")
            // Throws NullPointerException if the bundle lacks a feed category.
            feedCategory = getParcelable<FeedCategory>("key_feed_category")!!
            tagPosition = getInt("key_tag_position", -1)
            isTagBanner = getBoolean("key_is_tag_banner", false)
            dataValidateTime = getLong("key_data_validate_time", 0L)
            getParcelable<ShowConfig>("key_feed_grid_show_config")?.let {
                mShowConfig = it
            }
            showNotLike = getBoolean("key_show_not_like", false)
            rvPaddingTop = getInt("key_rv_padding_top", 0)
        }

        presenter.initArguments(
            categoryTag,
            from,
            feedCategory,
            tagPosition,
            isTagBanner
        )

         // let runs even when the grandparent is null; the safe cast then passes null, and it also
         // passes null when the grandparent is not AppBarOffsetAware.
         parentFragment?.parentFragment.let {
            viewManager.setConfig(
                mShowConfig,
                showNotLike,
                it as? AppBarOffsetAware,
                rvPaddingTop
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(viewManager.getLayoutId(), container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // Touch state is reset only when the fragment becomes hidden, and only if injection
            // has already run.
            if (::viewManager.isInitialized) {
                viewManager.resetNotLikeTouch()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        presenter.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The presenter writes its own entries after the fragment's state, and restoreState reads
        // them back from that same bundle.
        presenter.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view manager receives the plugins before takeViews binds the layout, and the
        // presenter is attached again once the view manager holds real views.
        viewManager.setPlugins(plugins)
        viewManager.takeViews(view, null)
        presenter.setPlugins(plugins)
        presenter.attachView(viewManager)

        // savedInstanceState is null on first creation, so the presenter then only has
        // dataValidateTime to decide on reloading.
        presenter.restoreState(savedInstanceState, dataValidateTime)
    }

    override fun getRecyclerView(): RecyclerView? {
        return viewManager.getRecyclerView()
    }

    override fun getCount(): Int {
        return presenter.getCount()
    }

    override fun refresh() {
        // Refresh always goes through the view manager, which scrolls to the top before reloading.
        viewManager.scrollToTopAndRefresh()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // May be called before injection in onAttach
        if (::viewManager.isInitialized) {
            // Passes the new visibility on, unlike onHiddenChanged, which uses the no-argument
            // reset.
            viewManager.resetNotLikeTouch(isVisibleToUser)
        }
        if (::presenter.isInitialized) {
            presenter.onVisibilityChanged()
        }
    }

    override fun onAppBarOffsetChanged(offset: Int) {
        // Offsets can arrive from the app bar before injection, and they are dropped until
        // viewManager exists.
        if (::viewManager.isInitialized) {
            viewManager.setTranslationOffset(offset)
        }
    }

    companion object {
        /**
         * Every key written here must match the key and type read in onCreate, otherwise onCreate
         * falls back to defaults or throws for the category.
         */
        fun newInstance(
            tag: String,
            from: String,
            feedCategory: FeedCategory,
            tagPosition: Int,
            tagBanner: Boolean,
            dataValidateTime: Long,
            showConfig: ShowConfig,
            notLike: Boolean,
            rvPaddingTop: Int
        ): SubStaggeredFeedFragment {
            return SubStaggeredFeedFragment().apply {
                arguments = Bundle().apply {
                    putString("key_tag", tag)
                    putString("key_from", from)
                    putParcelable("key_feed_category", feedCategory)
                    putInt("key_tag_position", tagPosition)
                    putBoolean("key_is_tag_banner", tagBanner)
                    putLong("key_data_validate_time", dataValidateTime)
                    putParcelable("key_feed_grid_show_config", showConfig)
                    putBoolean("key_show_not_like", notLike)
                    putInt("key_rv_padding_top", rvPaddingTop)
                }
            }
        }
    }
}
