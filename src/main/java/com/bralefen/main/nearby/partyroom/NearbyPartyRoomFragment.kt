/*
 * Shows nearby party rooms in a two-column grid, with a list wrapper, adapter and data loader
 * wired together in onViewCreated. Each finished data load triggers a guest-status request, whose
 * answer shows or hides the order button and asks the host activity to recheck overlap.
 * Location-permission handling spans several callbacks. Every completed grid layout may auto-click
 * the permission item once, and onStop records the permission state so onResume can click that
 * item again. The fragment registers with the event bus in onCreate and unregisters in onDestroy,
 * and it reloads on permission-change events and on some user events.
 */
package com.bralefen.main.nearby.partyroom

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.permission.PermissionManager
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils
import com.bralefen.detail.refactor.livefeature.proom.bean.PartyRoomIsGuestResultBean
import com.bralefen.detail.refactor.livefeature.proom.manager.PartyRoomOrderManager
import com.bralefen.live.WatchesPagerManager
import com.bralefen.main.explore.activity.CityIconManager
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.nearby.BaseNearbyFragment
import com.bralefen.main.nearby.container.NearbyContainerFragment
import com.bralefen.main.nearby.partyroom.bean.NearbyPartyRoomResultBean
import com.bralefen.main.nearby.partyroom.bean.PartyRoomLiveFeed
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceCacheManagerLite
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.profile.me.KotlinHelper
import com.bralefen.staggeredfeed.RequestCheckOverlap
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.statistics.Events
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.StringUtilsLite
import com.ixvavan.kuaiya.R
import com.bralefen.me.realname.UnApplyRealNameActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NearbyPartyRoomFragment : BaseNearbyFragment(),
    NearbyContainerFragment.NearbySubFragmentInteraction {
    private val title: String = StringUtilsLite.getString(R.string.bbt)

    /**
     * Stays null until onViewCreated, so every use goes through a safe call.
     */
    private var listView: RecyclerListViewWrapper<NearbyPartyRoomResultBean, NearbyPartyRoomResultBean>? =
        null
    var adapter: NearbyPartyRoomAdapter? = null
        private set
    private var dataLoader: NearbyPartyRoomDataLoader? = null
    private var createDialog: NearbyPartyRoomCreateDialog? = null
    private var guestRequested = false   // 访客状态请求是否正在进行，回调后无论成功失败都会重置

    private var gridLayoutManager: GridLayoutManager? = null

    /**
     * Set only when the host activity implements RequestCheckOverlap; otherwise it stays null and
     * a successful guest response skips the overlap recheck.
     */
    private var overlapChecker: RequestCheckOverlap? = null
    private val permissionManager = PermissionManager()
    /**
     * Starts true so the first onResume clicks nothing; onStop overwrites it with the real
     * permission state each time the fragment stops.
     */
    private var locationPermissionGranted = true

    var orderButton: ImageView? = null
        private set

    /**
     * Shared with the adapter; its callbacks run for taps and permission requests on list items.
     */
    private val itemListener = object : NearbyPartyRoomAdapter.Listener {
        override fun onRequestLocationPermission(
            bean: CityIconManager.CityIconBean?,
            fromButton: Boolean
        ) {
            val bus = EventBusManager.getInstance().getEventBus()
            // This fragment also subscribes to this event (onEventMainThread below), so posting it
            // makes this list reload silently as well.
            bus.post(
                CityIconManager.RequestLocationPermissionChange(
                    bean,
                    fromButton
                )
            )
            EventAgentWrapper.onLocationPermissionRequest(context, "nearby")
        }
        override fun onPartyRoomClick(data: PartyRoomLiveFeed, position: Int) {
            if (!UserUtilsLite.isLogin()) {
                // Requires the fragment's context to be an Activity.
                ActivityJumpUtils.jumpLoginActivity(context as Activity)
                return
            }
            // The party-room-only list is handed to WatchesPagerManager under the key "nearby"
            // before the jump, and the same tag is passed to jumpToPartyRoom.
            WatchesPagerManager.getInstance().setFeedList(
                "nearby", partyRoomList
            )
            KotlinHelper.jumpToPartyRoom(
                data, context,
                Events.VideoFrom.EXPLORE_LOCAL_NEARBY.toString(),
                "nearby", -1, "local"
            )
        }
        // Rebuilt on every read from the adapter's current items, keeping only party room beans
        // and renumbering their positionInList within that filtered list. For example, items
        // [banner, room A, room B] yield A=0 and B=1, and these values are written back onto the
        // adapter's own objects.
        private val partyRoomList: ArrayList<PartyRoomLiveFeed>
            get() {
                val adapter = adapter
                return if (adapter != null) {
                    val ret = ArrayList<PartyRoomLiveFeed>()
                    var i = 0
                    adapter.getItems().forEach{
                        if(it.isPartyRoomBean) {
                            it.positionInList = i
                            ret.add(it)
                            ++i
                        }
                    }
                    ret
                } else ArrayList()
            }
    }

    /*************  生命周期方法开始  ************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bus = EventBusManager.getInstance().getEventBus()
        // greenrobot EventBus throws when an object that is already registered registers again,
        // hence the isRegistered check.
        if (!bus.isRegistered(this)) {
            bus.register(this)
        }
        val parent = activity
        if (parent is RequestCheckOverlap) {
            overlapChecker = parent
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rc, parent, false)
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)

        listView = root.findViewById(R.id.cct)
        listView?.getRecyclerView()
            ?.setBackgroundColor(resources.getColor(com.qihoo.qchatkit.R.color.color_gray_F6F8F9))

        dataLoader = NearbyPartyRoomDataLoader()
        // Each completed load calls requestGuestStatus, so the order button's visibility follows
        // the latest data refresh.
        dataLoader!!.setListener(object : PartyRoomDataLoaderListener {
            override fun onDataLoaded() {
                requestGuestStatus()
            }
        })

        listView?.showLoading()
        // The adapter must exist before the span lookup below runs, since that lookup reads view
        // types from it.
        adapter = NearbyPartyRoomAdapter(activity as Context, listView, itemListener)
        gridLayoutManager = object : GridLayoutManager(activity, 2) {
            // Runs after every layout pass, so checkLocationPermission is called often; the stored
            // preference flag keeps the auto-click to one time.
            override fun onLayoutCompleted(state: RecyclerView.State?) {
                super.onLayoutCompleted(state)
                checkLocationPermission()
            }
        }
        gridLayoutManager!!.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Type 2147483644 returns span 1, so two such items sit side by side. Any other
                // type returns 2 and fills the row, including null when there is no adapter.
                val type = adapter?.getItemViewType(position)
                // 派对房条目占一列，其余条目占满两列
                return if (type == 2147483644) 1 else 2
            }
        })
        listView?.setupList(
            gridLayoutManager,
            adapter,
            dataLoader,
            NearbyPartyRoomDividerDecoration()
        )

        orderButton = root.findViewById(R.id.aze)
        // Stays hidden until a guest response reports is_guest.
        orderButton?.visibility = View.GONE
        orderButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PartyRoomOrderManager.getInstance().showOrderList(activity)
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Reloads only when the adapter holds no data, so existing items survive a normal resume.
        if (listView != null && adapter != null && adapter!!.getDataCount() <= 0) {
            listView!!.reload()
        }
        // 回到页面时若位置权限由未授予变为已授予，点击定位权限条目
        if (!locationPermissionGranted) {
            // Compares against the state saved in onStop: denied then, granted now.
            if (permissionManager.hasLocationPermission(this.context)) {
                clickLocationPermissionItem()
            }
        }
        // The dialog receives the host's resume and stop so it can follow the fragment's
        // lifecycle.
        createDialog?.onHostResume()
    }

    override fun onStop() {
        super.onStop()
        locationPermissionGranted = permissionManager.hasLocationPermission(this.context)
        createDialog?.onHostStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        val bus = EventBusManager.getInstance().getEventBus()
        if (bus.isRegistered(this)) {
            bus.unregister(this)
        }
    }

    /*************  生命周期方法结束  ************/

    override fun getTabTitle(): String {
        return title
    }

    override fun onCreateRoomClick() {
        // Does nothing when the fragment is detached from its activity.
        val ctx = activity ?: return
        EventAgentWrapper.onEvent(ctx, "PartyListPage_CreateRoom")
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(ctx)
            return
        }

        // A new dialog is created on each click, and the reference is replaced so the lifecycle
        // forwarding reaches the latest one.
        createDialog = NearbyPartyRoomCreateDialog.newInstance(ctx)
        createDialog?.show()
    }

    /**
     * Empty; onVisibilityChanged calls it each time the fragment becomes visible.
     */
    override fun onSelected() {
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            onSelected()
        }
    }

    override fun scrollToTopAndRefresh(isShowEmpty: Boolean) {
        // Jumps to position 0 with no offset before refreshing, so the refreshed list opens at the
        // top.
        gridLayoutManager?.scrollToPositionWithOffset(0, 0)
        listView?.refresh(isShowEmpty)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(
        event: CityIconManager.RequestLocationPermissionChange
    ) {
        // Reloads without the loading view that showLoading displays on first setup.
        listView?.reloadSilently()
    }

    /**
     * Returns early when logged out or when a request is already in flight; guestRequested is
     * cleared on both the success and failure paths.
     */
    private fun requestGuestStatus() {
        if (!UserUtilsLite.isLogin()) {
            return
        }
        if (guestRequested) {
            return
        }

        guestRequested = true
        ProomNetUtils.requestIsGuest(object : ModelRequestListener<PartyRoomIsGuestResultBean> {
            override fun onFailure(
                error: HttpError?,
                errno: Int,
                msg: String?,
                bean: PartyRoomIsGuestResultBean?
            ) {
                guestRequested = false
            }

            override fun onResponse(bean: PartyRoomIsGuestResultBean?) {
                guestRequested = false
                if (bean != null && bean.errno == 0) {
                    orderButton?.visibility = if (bean.is_guest) View.VISIBLE else View.GONE
                    overlapChecker?.requestCheckOverlap()
                } else {
                    // A null bean or a non-zero errno is routed to onFailure, which only clears
                    // the flag and leaves the button's visibility unchanged.
                    onFailure(null, -1, "", null)
                }
            }

            override fun onAsyncResponse(bean: PartyRoomIsGuestResultBean?) {
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(user: UserBean) {
        val type = user.type
        // Reloads only for user events of type 15 or 1 that carry errno 0; all other user events
        // are ignored.
        if ((type == 15 || type == 1) && user.errno == 0) {
            listView?.reload()
        }
    }

    private fun clickLocationPermissionItem() {
        val count = adapter?.getDataCount() ?: return

        // Scans every adapter position, since the permission item can be anywhere in the list.
        for (i in 0 until count) {
            val itemType = adapter?.getItemViewType(i)
            // 定位权限条目
            if (itemType == 2147483642) {
                val layoutManager = gridLayoutManager
                if (layoutManager != null) {
                    // findViewByPosition returns null for positions not currently laid out, so an
                    // off-screen permission item is not clicked and the flag stays unset.
                    val view = layoutManager.findViewByPosition(i)
                    if (view != null) {
                        view.performClick()
                        // Set only after a real click, which stops checkLocationPermission from
                        // auto-clicking again. The onResume path ignores this flag.
                        PreferenceCacheManagerLite.setBoolean("isShowLocationPermissionRequest", true)
                    }
                }
            }
        }
    }

    private fun checkLocationPermission() {
        val ctx = context
        val isClicked =
            PreferenceCacheManagerLite.getBoolean(
                "isShowLocationPermissionRequest",
                false
            )
        // Clicks the permission item only if it has never been auto-clicked and location
        // permission is still missing.
        if (!isClicked) {
            if (!permissionManager.hasLocationPermission(ctx)) {
                clickLocationPermissionItem()
            }
        }
    }

    companion object {
        /**
         * Starts UnApplyRealNameActivity with the no_skip and from extras; a null context does
         * nothing.
         */
        fun startRealNameVerify(context: Context?) {
            context ?: return
            val intent = Intent(context, UnApplyRealNameActivity::class.java)
            intent.putExtra("no_skip", true)
            intent.putExtra("from", 5)
            context.startActivity(intent)
        }
    }
}
