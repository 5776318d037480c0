/*
 * Lists the clubs the user has joined, on the MvvmRlwFragment base, for which this fragment
 * supplies the layout manager, adapter, view model and item decoration through its overrides. Row
 * actions from the adapter listener either go to JoinedClubViewModel (apply for chat, delete) or
 * open a chat or live room directly. The fragment observes the view model's failure and
 * join-success LiveData and shows toasts for them. A view in the layout opens a web page that
 * carries the user's uid.
 */
package com.bralefen.bossclub.joined

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bossclub.BossClubConstant
import com.bralefen.bossclub.BossClubManager
import com.bralefen.bossclub.R
import com.bralefen.bossclub.title.GroupChatJoinSuccess
import com.bralefen.bossclub.trackApplyGroup
import com.bralefen.env.AppEnvLite
import com.bralefen.im.ActivityJumpHelper
import com.bralefen.main.feed.rlw.MvvmRlwFragment
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils

class BossClubJoinedFragment : MvvmRlwFragment<JoinedItem, JoinedBossClubAdapter, LinearLayoutManager, JoinedClubViewModel>() {

    companion object {
        @JvmStatic
        fun newInstance(): BossClubJoinedFragment {
            return BossClubJoinedFragment()
        }
    }

    private val clubListener = object : JoinedBossClubAdapter.Listener {
        override fun onChatClick(club: JoinedBossClub, view: View) {
            // 1: the group chat can be applied for, 3: the group chat is already open
            when (club.groupChat.status) {
                // Status 1 asks the view model to apply, then tracks the event under the label
                // AddedGroup. Any status other than 1 or 3 does nothing.
                1 -> {
                    viewModel.applyGroupChat(club)
                    val context = view.context
                    trackApplyGroup(context.applicationContext, "AddedGroup")
                }
                3 -> {
                    // Opens the chat by gid with the fragment's own context rather than the
                    // clicked view's.
                    BossClubManager.startGroupChat(context, club.groupChat.gid, "")
                }
            }
        }

        override fun onEnterRoom(club: JoinedBossClub, view: View) {
            ActivityJumpHelper.jumpToLive(context, club.liveId, true)
        }

        override fun onDelete(item: JoinedBossClub, i: Int) {
            // Deletion goes by the row position i; the item itself is not passed on.
            viewModel.deleteGroup(i)
        }
    }

    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun getLayoutId(): Int = R.layout.l

    override fun createViewModel(): JoinedClubViewModel {
        val viewModel = ViewModelProviders.of(this).get(JoinedClubViewModel::class.java)
        return viewModel
    }

    override fun createAdapter(): JoinedBossClubAdapter {
        // activity!! throws if the fragment is not attached when the adapter is created.
        return JoinedBossClubAdapter(clubListener, recyclerListViewWrapper, activity!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are tied to the fragment's lifecycle rather than the view's. Every failure
        // value shows the same fixed message, and the value itself is ignored.
        viewModel.failureLiveData.observe(this, Observer {
            ToastUtils.showToast(AppEnvLite.getContext(), getString(R.string.k), false)
        })

        viewModel.joinSuccessLiveData.observe(this, Observer {
            // Only GroupChatJoinSuccess values give the success toast; other values are ignored.
            if (it is GroupChatJoinSuccess) {
                ToastUtils.showToast(AppEnvLite.getContext(), getString(R.string.l), false)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same dimension is used here as left, top and right padding and in getItemDecoration
        // as the gap under each row; the bottom padding is kept.
        val dp = view.context.resources.getDimensionPixelOffset(R.dimen.a)
        view.findViewById<View>(R.id.a0).setOnClickListener {
            openWebPage(UserUtilsLite.getUid())
        }
        (recyclerListViewWrapper as? JoinedRlwView)?.setExtraView(view.findViewById<View>(R.id.R))
        val recyclerView = recyclerListViewWrapper.recyclerView
        recyclerView.setPadding(dp, dp, dp, recyclerView.paddingBottom)
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration? {
        val dp = activity!!.resources.getDimensionPixelOffset(R.dimen.a)
        return object : RecyclerView.ItemDecoration() {

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Only the bottom offset is set, so every row, the last included, gets a gap below
                // it.
                outRect.bottom = dp
            }
        }
    }

    /**
     * The url argument is not the page address: it becomes the extra parameter of the fixed
     * BossClubConstant.webPageUrl page, and here it carries the current uid.
     */
    fun openWebPage(url: String?) {
        val inner = JumpUtils.H5Inner.create(BossClubConstant.webPageUrl)
        inner.setShareEnabled(false)
        inner.setShowMoreMenu(false)
        inner.setNeedLogin(true)
        inner.setExtraParam(url)
        inner.setTitle(StringUtilsLite.getString(R.string.g))
        inner.start()
    }

}
