/*
 * Shows a refreshable list of anchor wishes on a boss-club screen. onCreate reads the parcelled
 * arguments and, if the host activity implements IBossClubHelper, takes its BossClubManager.
 * onViewCreated then wires an adapter, a loader built from that manager and a
 * RecyclerListViewWrapper, and starts the first load. When the adapter reports an expired wish, a
 * delayed message on a main-looper handler clears the list and reloads it. Clicking a wish logs an
 * event and, if the manager allows it, asks the nearest router to open the privilege list.
 */
package com.bralefen.bossclub.wish.anchor

import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bossclub.BossClubManager
import com.bralefen.bossclub.IBossClubHelper
import com.bralefen.bossclub.R
import com.bralefen.bossclub.router.BossClubRouter
import com.bralefen.bossclub.wish.BossClubAnchorWishDataLoader
import com.bralefen.bossclub.wish.anchor.adapter.BossClubAnchorWishesAdapter
import com.bralefen.bossclub.wish.bean.BossClubAnchorWishBean
import com.bralefen.bossclub.wish.bean.BossClubAnchorWishResultBean
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.views.recyclerview.GridItemDecoration
import kotlinx.android.parcel.Parcelize

class BossClubAnchorWishFragment : BaseFragment(), WeakHandler.IHandler {

    /**
     * Set only in onCreate from the fragment arguments, so it is null before then or when the
     * fragment was built without newInstance.
     */
    var args: BossClubAnchorWishArgs? = null
        private set

    /**
     * Both stay null when the activity does not implement IBossClubHelper; the loader is then
     * created with a null manager, and wish clicks stop after logging.
     */
    private var helper: IBossClubHelper? = null
    private var manager: BossClubManager? = null

    // Nearest parent fragment acting as router, falling back to the hosting activity
    val router: BossClubRouter? by lazy {
        // Lazy, so the lookup runs on first access and its result, null included, is cached;
        // reading it before attach caches null for good.
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is BossClubRouter) {
            parent = parent.parentFragment
        }
        (parent as? BossClubRouter) ?: (activity as? BossClubRouter)
    }

    private var wrapper: RecyclerListViewWrapper<BossClubAnchorWishResultBean, BossClubAnchorWishResultBean>? =
        null
    private var adapter: BossClubAnchorWishesAdapter? = null

    private var loader: BossClubAnchorWishDataLoader? = null

    /**
     * Bound to the main looper so handleMessage runs on the UI thread, where the adapter and
     * wrapper can be touched.
     */
    private val handler = WeakHandler(this, Looper.getMainLooper())

    private fun refresh() {
        wrapper?.doRefresh(false, true)
    }

    override fun getTitle(): String {
        // Falls back to the string resource when args or its title is null.
        return args?.title ?: StringUtilsLite.getString(R.string.boss_club_anchor_wish)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        args = arguments?.getParcelable(KEY_ARGS)

        activity?.let { ac ->
            if (ac is IBossClubHelper) {
                helper = ac
                manager = ac.getBossClubManager()
            }
        }

        // Fires on every onCreate, including re-creation after a configuration change.
        EventAgentWrapper.onEvent(
            requireContext().applicationContext,
            "NotJoinPage_WishTab"
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_boss_club_anchor_wish, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter?.releaseCountDown()
        // Drops a pending expiry refresh so it cannot run after the fragment is gone.
        handler.removeMessages(MSG_EXPIRED_UPDATE)
    }

    override fun handleMessage(msg: Message?) {
        if (null == msg) {
            return
        }
        // A delayed message can still arrive after the fragment has left its valid state; the list
        // is not touched then.
        if (isFragmentInvalid()) {
            return
        }
        if (msg.what == MSG_EXPIRED_UPDATE) {
            // Clearing first removes the expired entries before the reload returns.
            adapter?.clear()
            refresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When not attached, setup is skipped, so the wrapper, adapter and loader stay null and
        // refresh() does nothing.
        val activity = activity ?: return
        val emptyIconColor = DisplayUtils.getColor(R.color.boss_club_anchor_wish_background)

        wrapper = view.findViewById(R.id.anchor_wish_list_wrapper)

        val layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        // The adapter gets the wrapper, which is null if the layout lacks that id.
        this.adapter = BossClubAnchorWishesAdapter(activity, wrapper).apply {
            setCallback(anchorWishAdapterCallback)
        }
        loader = BossClubAnchorWishDataLoader.create(manager)

        // Must run before the refresh() at the end, since doRefresh relies on the list, adapter
        // and loader set here.
        wrapper?.setupList(layoutManager, adapter, loader, GridItemDecoration(0))

        wrapper?.setEmptyText(StringUtilsLite.getString(R.string.boss_club_anchor_wish_empty))
        wrapper?.setEmptyIcon(emptyIconColor)
        wrapper?.setErrorBackground(emptyIconColor)
        wrapper?.swipeLayout?.setBackgroundColor(Color.WHITE)

        wrapper?.setRefreshCallBack(object :
            RecyclerListViewWrapper.OnRefreshCallBack<BossClubAnchorWishResultBean, BossClubAnchorWishResultBean> {
            override fun onRefreshed(
                response: BossClubAnchorWishResultBean?,
                hasCache: Boolean,
                net: Boolean
            ) {
                (wrapper as? RelativeLayout)?.let { wrapper ->
                    if (!wrapper.isShown) {
                    }
                }
            }

            override fun onMoreLoaded(
                response: BossClubAnchorWishResultBean?,
                hasCache: Boolean,
                net: Boolean
            ) {

            }
        })
        wrapper?.setListener(object : RecyclerListViewWrapper.Listener {
            override fun onErrorViewRefreshClick(view: View?) {
                refresh()
            }

            override fun onEmptyViewJumpClick(view: View?) {
            }
        })

        refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view can be destroyed while the fragment lives on, so countdowns are released here
        // as well as in onDestroy.
        adapter?.releaseCountDown()
    }

    private val anchorWishAdapterCallback = object :
        BossClubAnchorWishesAdapter.AnchorWishAdapterCallback {

        override fun onWishExpired() {
            // Each expiry posts its own message, so two expiries within three seconds give two
            // clear-and-refresh passes.
            handler.sendEmptyMessageDelayed(MSG_EXPIRED_UPDATE, 3000L)
        }

        override fun onWishClicked(wish: BossClubAnchorWishBean?) {
            // An empty source is logged when args is missing.
            val source = args?.source ?: ""
            EventAgentWrapper.onEvent(
                context?.applicationContext,
                "BossGroupPage_WishGiftGiving",
                "source",
                source
            )

            // The event above is logged even when there is no manager.
            val m = manager ?: return
            if (wish != null && m.canSubmitWish(wish)) {
                router?.openPrivilegeList()
            }
        }
    }

    @Parcelize
    data class BossClubAnchorWishArgs(
        val uid: String,
        val title: String? = null,
        val source: String
    ) : Parcelable

    companion object {
        private const val KEY_ARGS = "key_boss_club_anchor_wish"
        private const val MSG_EXPIRED_UPDATE = 8

        @JvmStatic
        fun newInstance(args: BossClubAnchorWishArgs): BossClubAnchorWishFragment {
            return BossClubAnchorWishFragment().apply {

                // Passing args through the arguments bundle lets the system restore them when it
                // re-creates the fragment.
                arguments = android.os.Bundle().apply {
                    putParcelable(KEY_ARGS, args)
                }
            }
        }
    }

}
