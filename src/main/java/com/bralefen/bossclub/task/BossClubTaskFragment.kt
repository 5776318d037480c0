/*
 * Hosts the boss club task list in an MVVM recycler-list fragment. Its BossClubTaskArgs arrive as
 * a parcelable in the arguments bundle built by newInstance, and the view model is created from
 * the room info in those args. The boss club manager from the activity, an anchor helper built on
 * it, and a router found by walking up the parent fragments are each resolved lazily on first use
 * and then cached. A tap on a task logs an event, checks the anchor list, and only then opens the
 * privilege list through the router.
 */
package com.bralefen.bossclub.task

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bossclub.AnchorHelper
import com.bralefen.bossclub.AnchorHelperImpl
import com.bralefen.bossclub.BossClubManager
import com.bralefen.bossclub.BossClubViewModelFactory
import com.bralefen.bossclub.IBossClubHelper
import com.bralefen.bossclub.main.RoomInfo
import com.bralefen.bossclub.router.BossClubRouter
import com.bralefen.main.feed.rlw.MvvmRlwFragment
import com.bralefen.resources.utils.Resource
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ToastUtils
import kotlinx.android.parcel.Parcelize

class BossClubTaskFragment :
    MvvmRlwFragment<SealedBossClubTask, BossClubTaskAdapter, LinearLayoutManager, BossClubTaskViewModel>() {
    /**
     * Parcelable so that it can travel in the arguments Bundle. The source value goes with the
     * task-tap event, isAnchor picks the event logged in onCreate, and a null title falls back to
     * a default in getTitle.
     */
    @Parcelize
    data class BossClubTaskArgs constructor(
        val roomInfo: RoomInfo,
        val title: String? = null,
        val source: String,
        val isAnchor: Boolean
    ) : Parcelable {
    }

    /**
     * Null when the hosting activity does not implement IBossClubHelper; being lazy, it reads
     * activity only on first use.
     */
    private val bossClubManagerLazy = lazy {
        (activity as? IBossClubHelper)?.getBossClubManager()
    }

    private val argsLazy: Lazy<BossClubTaskArgs> = lazy {
        // Both !! throw if the fragment was not built through newInstance; onCreate,
        // createViewModel and the tap listener all rely on these args.
        arguments!!.getParcelable<BossClubTaskArgs>(KEY_BOSS_CLUB_TASK)!!
    }

    // nearest parent fragment acting as router, else the activity
    private val routerLazy: Lazy<BossClubRouter?> = lazy {
        // The result, null included, is cached after the first call, so a router attached later is
        // not picked up.
        var fragment = this.parentFragment
        while (fragment != null) {
            if (fragment is BossClubRouter) {
                return@lazy fragment
            }
            fragment = fragment.parentFragment
        }
        return@lazy this.activity as? BossClubRouter
    }

    /**
     * Null when no manager is available, which makes isAnchorListEmpty report true and
     * isSelfAnchor report false.
     */
    private val anchorHelperLazy = lazy {
        getBossClubManager()?.let { AnchorHelperImpl(it) }
    }

    private val listener: BossClubTaskAdapter.Listener = object : BossClubTaskAdapter.Listener {
        override fun onTaskClick(taskClub: SealedBossClubTask.TaskClub, view: View) {
            val context = view.context
            EventAgentWrapper.onEvent(
                context.getApplicationContext(),
                "BossGroupPage_TaskGiftGiving",
                "source",
                getArgs().source
            )
            // Checked in order: with no anchors one toast is shown, and with the current user as
            // the only anchor another toast is shown. Otherwise the router opens the privilege
            // list and the manager refreshes.
            if (isAnchorListEmpty()) {
                ToastUtils.showToast(context, "主播正在来的路上，请稍后再送礼物", false)
            } else if (isSelfAnchor()) {
                ToastUtils.showToast(context, "不可以给自己送礼哦", false)
            } else {
                getRouter()?.openPrivilegeList()
                getBossClubManager()?.refreshCallback()
            }
        }
    }

    override fun createViewModel(): BossClubTaskViewModel {
        val roomInfo = getArgs().roomInfo
        // Scoped to this fragment, so the same model is returned across configuration changes; the
        // factory receives the room info from the args.
        return ViewModelProviders.of(
            this,
            BossClubViewModelFactory(roomInfo, requireActivity().application)
        )[BossClubTaskViewModel::class.java]
    }

    override fun createAdapter(): BossClubTaskAdapter {
        // The recycler list wrapper serves as the loading-view listener handed to the adapter.
        return BossClubTaskAdapter(listener, getRecyclerListViewWrapper(), requireContext())
    }

    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    fun isAnchorListEmpty(): Boolean {
        val helper = getAnchorHelper()
        val anchors = helper?.getAnchorUids()
        // A null helper or a null uid list counts as empty.
        return anchors?.isEmpty() ?: true
    }

    fun isSelfAnchor(): Boolean {
        val helper = getAnchorHelper()
        val anchors = helper?.getAnchorUids()
        // True only when the list holds exactly one uid and it equals the current user's; for
        // example, [me] gives true, while [me, other] and [] give false.
        return (anchors?.size == 1 && anchors[0].equals(UserUtilsLite.getUid()))
    }

    override fun getTitle(): String {
        return getArgs().title ?: "厅任务"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventAgentWrapper.onEvent(
            requireContext().getApplicationContext(),
            if (getArgs().isAnchor) "AnchorPage_TaskTab" else "NotJoinPage_TaskTab"
        )
    }

    override fun onResume() {
        // When the view model already holds items, they are delivered to the wrapper again before
        // super.onResume, so returning to the fragment shows the existing data.
        if (!getViewModel().items.isEmpty()) {
            getRecyclerListViewWrapper().deliverRefresh(getViewModel().items, true, false)
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getRecyclerListViewWrapper().getSwipeLayout().setBackgroundColor(0xFFFFFFFF.toInt())
        getRecyclerListViewWrapper().destroy()
    }

    override fun setupRecyclerView(recyclerView: RecyclerView) {
        super.setupRecyclerView(recyclerView)
        // Adds 17dp of top padding above the first item.
        recyclerView.setPadding(0, Resource.dpToPx(17), 0, 0)
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        return BossClubTaskItemDecoration()
    }

    private fun getAnchorHelper(): AnchorHelper? {
        return anchorHelperLazy.value
    }

    fun getArgs(): BossClubTaskArgs {
        return argsLazy.value
    }

    fun getBossClubManager(): BossClubManager? {
        return bossClubManagerLazy.value
    }

    fun getRouter(): BossClubRouter? {
        return routerLazy.value
    }

    companion object {
        private const val KEY_BOSS_CLUB_TASK = "key_boss_club_task"

        @JvmStatic
        fun newInstance(args: BossClubTaskArgs): BossClubTaskFragment {
            val fragment = BossClubTaskFragment()
            val bundle = Bundle()
            bundle.putParcelable(KEY_BOSS_CLUB_TASK, args)
            fragment.arguments = bundle
            return fragment
        }
    }
}
