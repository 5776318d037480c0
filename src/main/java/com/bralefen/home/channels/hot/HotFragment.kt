/*
 * Shows the hot channel by handing list work to an injected presenter and view work to a view
 * manager, and by passing lifecycle, visibility, tab and urgent-push callbacks on to them.
 * onAttach injects and links the two. onCreate then starts the presenter, wires in the parent's
 * scroll and refresh interfaces, adds the live window child, and observes red pack visibility.
 * onViewCreated gives the view to the view manager, may switch to the youth mode layout, and
 * stores hostContainer. The red pack observer reads hostContainer, and hidden and visible changes
 * are forwarded to the live window child.
 */
package com.bralefen.home.channels.hot

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean
import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.aspsine.swipetoloadlayout.SwipeTrigger
import com.bralefen.base.BaseFragment
import com.bralefen.childmode.ChildModeChange
import com.bralefen.childmode.ChildModeDialogHelper
import com.bralefen.home.R
import com.bralefen.home.channels.hot.livewindow.LiveWindowFragment
import com.bralefen.home.classify.ExploreClassifyFeedFragment
import com.bralefen.immerse.PaddingWindowInsets
import com.bralefen.main.TabFragListener
import com.bralefen.staggeredfeed.RequestCheckOverlap
import com.bralefen.staggeredfeed.sub.feed.AppBarOffsetAware
import com.bralefen.utils.StringUtilsLite

class HotFragment : BaseFragment(), TabFragListener, UrgentActivityReceiveListener {

    lateinit var presenter: Contract.Presenter

    lateinit var viewManager: Contract.ViewManager

    lateinit var childModelService: ChildModelService
    lateinit var userService: UserService

    /**
     * 底部边距随红包显示状态调整的容器
     */
    private var hostContainer: ViewGroup? = null

    /**
     * 直播窗口
     */
    private var liveWindowFragment: LiveWindowFragment? = null

    override fun removePendant(pushUrgentBean: PushUrgentBean) {
        viewManager.hidePushUrgent(pushUrgentBean)
    }

    override fun showPendant(pushUrgentBean: PushUrgentBean) {
        viewManager.showPushUrgent(pushUrgentBean)
    }

    override fun onTabChanged(visible: Boolean) {

    }

    override fun setViewManagerVisible(visible: Boolean) {
        viewManager.setTabVisible(visible)
    }

    override fun refresh() {
        presenter.refresh(true)
    }

    /**
     * Can be called before injection, so it reports 0 until presenter is set.
     */
    override fun getCount(): Int {
        return if (::presenter.isInitialized) {
            presenter.count
        } else {
            0
        }
    }

    override fun onAttach(context: Context) {
        // Runs before super.onAttach and before either lateinit field is read; both are used on
        // the next lines, and reading an unset one throws.
        InjectHelper.inject(this)
        super.onAttach(context)
        viewManager.attachPresenter(presenter)
        viewManager.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments, padding falls back to 0 and the second floor flag to false.
        val padding = arguments?.getInt(KEY_HOT_RV_PADDING, 0) ?: 0

        var hasSecondFloor = arguments?.getBoolean(KEY_HAS_SECOND_FLOOR, false) ?: false

        presenter.start("live", 1, userVisibleHint)
        // The parent is used as scroll offset only when the second floor flag is true; otherwise
        // null is passed even if the parent implements it.
        val scrollOffset: SwipeToLoadLayout.OnScrollOffset? = if (hasSecondFloor) {
            parentFragment as? SwipeToLoadLayout.OnScrollOffset
        } else {
            null
        }
        // Each cast yields null when the parent or activity lacks that interface, so the view
        // manager gets only what the host supports.
        val refreshTrigger = parentFragment as? SwipeTrigger
        val swipeRefreshTrigger = parentFragment as? SwipeRefreshTrigger
        viewManager.setRefreshTriggers(
            padding,
            scrollOffset,
            refreshTrigger,
            swipeRefreshTrigger,
            parentFragment as? AppBarOffsetAware,
            activity as? RequestCheckOverlap
        )

        // Both margins are read once, and each emission picks one; a value like 56.7 is cut to 56
        // by toInt.
        val withRedPack = requireContext().resources.getDimension(R.dimen.hot_bottom_margin_with_red_pack)
        val withoutRedPack = requireContext().resources.getDimension(R.dimen.hot_bottom_margin_without_red_pack)

        RedPackVisibilityLiveData.observe(this, Observer { isShow ->
            val space = if (isShow) {
                withRedPack
            } else {
                withoutRedPack
            }

            (hostContainer?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.bottomMargin = space.toInt()
                hostContainer?.requestLayout()
            }
        })

        // After recreation the child manager already holds the live window under this tag, so it
        // is reused rather than added a second time.
        val restored = childFragmentManager.findFragmentByTag("LiveWindowFragment") as? LiveWindowFragment
        liveWindowFragment = restored
        val liveFragment = restored ?: LiveWindowFragment.newInstance()
        // The transaction runs only when nothing was restored; in both cases liveWindowFragment
        // ends up pointing at the child.
        childFragmentManager.takeIf { restored == null }?.beginTransaction()?.let { trans ->
            trans.add(R.id.live_window_container, liveFragment, "LiveWindowFragment")
            trans.commit()

            liveWindowFragment = liveFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registers this for showPendant and removePendant each time a view is made; if
        // hotInterface is null, no pendant callbacks come.
        InjectHelper.hotInterface?.addListener(this)
        return inflater.inflate(viewManager.getLayoutRes(), container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The guard avoids touching viewManager before injection; the live window is told of the
        // change either way.
        if (hidden && ::viewManager.isInitialized) {
            viewManager.resetNotLikeTouch()
        }
        liveWindowFragment?.let {
            it.onHiddenChanged(hidden)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        InjectHelper.hotInterface?.setPaused(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewManager.takeView(view)

        // In child mode the youth stub is inflated and given padding from window insets, on top of
        // the normal layout.
        if (childModelService.isChildMode()) {
            val youth_view = view.findViewById<ViewStub>(R.id.youth_mode_stub).inflate()
            ViewCompat.setOnApplyWindowInsetsListener(youth_view, PaddingWindowInsets())
            ViewCompat.requestApplyInsets(youth_view)

            if (userService.isLogin()) {
                // Falls back to the user id when the display id is null or empty.
                var name = userService.getDisplayId()
                if (name.isNullOrEmpty()) {
                    name = userService.getUserId()
                }
                view.findViewById<TextView>(R.id.tv_user_id).text = StringUtilsLite.getString(R.string.youth_mode_user_id, name)
                view.findViewById<View>(R.id.btn_exit_youth_mode).setOnClickListener {
                    ChildModeDialogHelper.from(activity!!).applyChange(ChildModeChange(false, false))
                }
                val title = TitleCategoryBean()
                title.rank_name = "tag_青少年"
                val feedFragment = ExploreClassifyFeedFragment.createWithArguments(title, 0)
                // The tag check stops a second youth feed from being added when the view is
                // created again.
                childFragmentManager.takeIf { it.findFragmentByTag("BaseFragment") == null }?.beginTransaction()?.let { trans ->
                    trans.add(R.id.youth_feed_container, feedFragment, "BaseFragment")
                    trans.commit()
                }
            }
        }
        // Assigned last, and read by the red pack observer and by getHostContainer.
        hostContainer = view.findViewById(R.id.host_container)
    }

    /**
     * May be called before onAttach, so each lateinit field is checked before use.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (::viewManager.isInitialized) {
            viewManager.onUserVisibleChanged(isVisibleToUser)
        }
        if (::presenter.isInitialized) {
            presenter.onVisibleChanged(isVisibleToUser)
        }

        liveWindowFragment?.let {
            it.userVisibleHint = isVisibleToUser
        }
    }

    fun getHostContainer(): ViewGroup? {
        return hostContainer
    }

    companion object {
        private const val KEY_HOT_RV_PADDING = "KEY_HOT_RV_PADDING"
        private const val KEY_HAS_SECOND_FLOOR = "KEY_HAS_SECOND_FLOOR"

        @JvmStatic
        fun newInstance(padding: Int, showSecondFloor: Boolean): HotFragment {
            val fragment = HotFragment()
            val args = Bundle()
            args.putInt(KEY_HOT_RV_PADDING, padding)
            args.putBoolean(KEY_HAS_SECOND_FLOOR, showSecondFloor)
            fragment.arguments = args
            return fragment
        }
    }
}
