/*
 * Shows a grid of rooms in three columns, where live items take one column and every other item
 * type takes the full row. A tap either opens a room straight from the loaded feed list or first
 * fetches that room's feed detail over HTTP and then opens it. Voice anchor holders are paused
 * when the fragment is hidden, made invisible or paused, unless the pause follows a home key or
 * lock screen broadcast. Event bus and broadcast receiver registration happen in onCreate and are
 * undone in onDestroy.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseApplication
import com.bralefen.bean.RecommendUser
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.env.AppEnvLite
import com.bralefen.feeds.mvvm.LinearFeedFragment
import com.bralefen.live.WatchesPagerManager
import com.bralefen.main.focus.ExploreFocusItemDecoration
import com.bralefen.main.statistic2.DisplayStatisticRouter
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.HomeKeyAndLockScreenEventBroadCastReceiverLite
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.ixvavan.kuaiya.R
import com.qihoo.utils.NetworkUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FocusRoomFragment :
    LinearFeedFragment<SealedFocusRoomItemFeed, FocusRoomAdapter, GridLayoutManager, FocusRoomViewModel>() {
    /**
     * Passed to the adapter and from there to its holders. onUserClick and onFeedLongClick do
     * nothing.
     */
    private val adapterListener = object : FocusRoomAdapter.Listener {
        override fun onFollow(user: RecommendUser, v: View) {
            jumpToRoom(v, user.liveid, "精选房间")
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "fangjian_weinintuijian")
        }

        // A null or empty id is ignored, so no request is made and no event is logged.
        override fun onVoiceAnchorClick(liveid: String?, v: View) {
            if (!TextUtils.isEmpty(liveid)) {
                jumpToRoom(v, liveid, "声优推荐")
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "fangjian_shengyoudiantai")
            }
        }

        override fun onUserClick(liveid: String?, v: View) {

        }

        override fun onFeedLongClick(view: View?, feed: BaseFocusFeed?) {
        }

        // Before opening the room, every live item now in the view model is given to the pager
        // manager in list order. This lets the watch screen page through the same rooms. Dividers,
        // headlines and other non-live items are dropped by the filter.
        override fun onFeedClick(v: View?, focusFeed: BaseFocusFeed?) {
            //由播放列表驱动页面
            val playList = viewModel.feeds
                .filterIsInstance<SealedFocusRoomItemFeed.LiveItemFeed>()
                .map { it.getLiveFeed() }
            // The pager manager receives a new ArrayList built from the mapped list, stored under
            // the key "focus".
            WatchesPagerManager.getInstance().setFeedList("focus", ArrayList(playList))
            ActivityJumpUtils.jumpFocuse(
                focusFeed?.realFeed,
                v?.context,
                "null_收藏房间",
                "focus",
                -1,
                "follow"
            )
            EventAgentWrapper.onEvent(
                AppEnvLite.getContext(),
                "fangjian_wodeguanzhu"
            )
        }
    }

    override fun createViewModel(): FocusRoomViewModel {
        // The provider is scoped to this fragment, so repeated calls return the same view model
        // instance while this fragment lives.
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        ).get(FocusRoomViewModel::class.java)
    }

    override fun createAdapter(): FocusRoomAdapter {
        // recyclerListWrapper serves as the adapter's loading listener.
        return FocusRoomAdapter(
            recyclerListWrapper, requireContext(), adapterListener
        )
    }

    override fun createLayoutManager(): GridLayoutManager {
        // Each row has 3 spans, and the lookup below decides how many each item takes. For
        // example, live items at positions 0, 1 and 2 share one row, while a divider at position 3
        // fills the next row alone.
        val layoutManager = GridLayoutManager(requireContext(), 3)
        val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 901 is FocusRoomAdapter's code for a live item. Every other code, including the
                // base adapter's types, spans the whole row.
                return if (listAdapter.getItemViewType(position) == 901)
                    1
                else
                    3
            }
        }
        layoutManager.setSpanSizeLookup(spanSizeLookup)
        return layoutManager
    }

    override fun getTitle(): String {
        return "房间"
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return ExploreFocusItemDecoration(context)
    }

    override fun getFeedSource(): String {
        return "null_交友动态"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus refuses a second registration of the same subscriber, so the state is checked
        // first.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }

        // For either action, the receiver's callback sets homeKeyPressed, so the next onPause
        // leaves voice anchors alone.
        val filter = IntentFilter()
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS")
        filter.addAction("android.intent.action.SCREEN_OFF")
        activity?.registerReceiver(homeKeyReceiver, filter)

    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }

        DisplayStatisticRouter.unregister("nearby_dynamice_tjdot_tag")

        // This must be the same activity that registered the receiver in onCreate.
        activity?.unregisterReceiver(homeKeyReceiver)
    }

    /**
     * Runs on the main thread for each BaseFocusFeed posted to the bus and forwards it to the
     * adapter's updateVoiceState.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(voiceFeed: BaseFocusFeed) {
        listAdapter.updateVoiceState(voiceFeed)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            pauseVoiceAnchors()
        }
    }

    override fun onPause() {
        super.onPause()
        // A pause that follows a home key or lock screen event skips pausing. Any other pause
        // pauses the voice anchors.
        if (!homeKeyPressed) {
            pauseVoiceAnchors()
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag makes a later ordinary pause pause voice anchors again.
        homeKeyPressed = false
    }

    /**
     * Set by homeKeyReceiver, cleared in onResume, and read only in onPause.
     */
    private var homeKeyPressed: Boolean = false

    private val homeKeyReceiver = HomeKeyAndLockScreenEventBroadCastReceiverLite(object :
        HomeKeyAndLockScreenEventBroadCastReceiverLite.Listener {
        override fun onHomeKeyOrLockScreen() {
            homeKeyPressed = true
        }
    })

    /**
     * Only attached child views are walked, so holders already off screen are not reached here.
     * Those are paused by the adapter when they detach.
     */
    fun pauseVoiceAnchors() {
        for (i in 0 until recyclerListWrapper.recyclerView.childCount) {
            (recyclerListWrapper.recyclerView.getChildViewHolder(recyclerListWrapper.recyclerView.getChildAt(i)) as? VoiceAnchorHolder)?.run {
                pause()
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // isAdded keeps this from running when setUserVisibleHint is called before the fragment is
        // attached.
        if (!isVisibleToUser && isAdded) {
            pauseVoiceAnchors()
        }
    }

    /**
     * Fetches the feed detail for liveid and opens the room with the returned feed. The entry
     * label is "null_" plus source, so "声优推荐" becomes "null_声优推荐".
     */
    private fun jumpToRoom(view: View, liveid: String?, source: String) {
        // With no network connection it shows a toast and returns without sending a request.
        if (!NetworkUtils.isNetworkConnected(
                BaseApplication.getContext()
            )
        ) {
            ToastUtils.showResToast(AppEnvLite.getContext(), R.string.cs8)
            return
        }
        val listener: ModelRequestListener<BaseFocusFeed> =
            object : ModelRequestListener<BaseFocusFeed> {
                override fun onFailure(
                    error: HttpError?,
                    errno: Int,
                    message: String?,
                    userData: BaseFocusFeed?
                ) {
                    // Error codes 1506 and 1802 always show the fixed string resource. Other
                    // errors show the server's message, or the same string when that message is
                    // empty.
                    if (errno == 1506 || errno == 1802) {
                        ToastUtils.showToast(view.context, StringUtils.getString(R.string.dh))
                    } else {
                        val msg =
                            if (TextUtils.isEmpty(message)) StringUtils.getString(R.string.dh) else message
                        ToastUtils.showToast(view.context, msg)
                    }
                }

                override fun onResponse(info: BaseFocusFeed?) {
                    // A response that arrives after the view is destroyed is dropped, so no toast,
                    // event or navigation follows.
                    if (!isViewDestroyed) {
                        if (info == null) {
                            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.dh))
                            return
                        }
                        // prid is added to the analytics map only when the response is a LiveFeed.
                        val map = HashMap<String, String>()
                        map["tag"] = "follow_room"
                        map["userid"] = UserUtilsLite.getUserId()
                        if (info is LiveFeed) {
                            map["prid"] = info.publicroom
                        }
                        map["liveid"] = info.relateid
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "open_proom_live", map)
                        ActivityJumpUtils.jumpFocuse(
                            info.getRealFeed(),
                            view.context,
                            "null_$source",
                            "focus_recommend_proom",
                            -1,
                            "follow"
                        )
                    }
                }

                override fun onAsyncResponse(info: BaseFocusFeed?) {
                }

            }
        val request: ModelAdapterRequest<BaseFocusFeed> = ModelAdapterRequest(
            0,
            HttpConstant.FEED.FEED_DETAIL,
            listener
        )
        // The parser turns the reply into the BaseFocusFeed that onResponse receives.
        request.setParser(BaseFocusFeed.FocusFeedParser())
        request.addGetParameter("relateid", liveid)
        request.addGetParameter("privacy", "Y")
        HttpClient.addRequest(request)
    }
}
