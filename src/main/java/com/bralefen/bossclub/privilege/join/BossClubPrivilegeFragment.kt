/*
 * Builds the tab where a user picks an anchor and pays to join a boss club, and shows the club's
 * privilege icons and the join cost. onCreate reads the arguments and finds the router. It then
 * builds a fragment-scoped PrivilegeViewModel, starts its load and registers LiveData observers
 * tied to the fragment's own lifecycle, not the view's. onViewCreated binds the views and click
 * handlers. onDestroyView drops every view reference and sets viewNeedsInit, so the next
 * onViewCreated redraws everything from the ViewModel's current values.
 */
package com.bralefen.bossclub.privilege.join

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseFragment
import com.bralefen.bossclub.R
import com.bralefen.bossclub.anchorHelper
import com.bralefen.bossclub.main.ClubInfo
import com.bralefen.bossclub.main.RoomInfo
import com.bralefen.bossclub.privilege.join.anchor.Anchor
import com.bralefen.bossclub.privilege.join.anchor.AnchorItemDecoration
import com.bralefen.bossclub.privilege.join.anchor.PrivilegeAnchorAdapter
import com.bralefen.bossclub.router.BossClubRouter
import com.bralefen.kotlin.Failure
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import kotlinx.android.parcel.Parcelize

/**
 * Boss 团特权购买页面。MVVM
 */
class BossClubPrivilegeFragment : BaseFragment() {
    /**
     * Null when neither an ancestor fragment nor the activity is a BossClubRouter, in which case a
     * successful join navigates nowhere.
     */
    private var router: BossClubRouter? = null

    private var anchorRecyclerView: RecyclerView? = null
    private var titleView: TextView? = null

    private var privilegeContainer: PrivilegeContainerView? = null
    private var anchorAdapter: PrivilegeAnchorAdapter? = null
    private var joinButton: TextView? = null
    private var emptyView: View? = null

    @Parcelize
    data class BossClubPrivilegeArgs(
        val roomInfo: RoomInfo,
        val clubInfo: ClubInfo,
        val title: String? = null
    ) : Parcelable

    lateinit var args: BossClubPrivilegeArgs

    lateinit var viewModel: PrivilegeViewModel

    /** 是否需要在下次展示时由 viewModel 提供的最新数据更新视图 */
    private var viewNeedsInit: Boolean = false

    private lateinit var defaultAnchorTitle: String
    private var highlightColor: Int = 0
    /**
     * The highlight span starts at this character offset in the formatted R.string.E text and
     * covers title.length characters, so it only lines up when the resource puts the title at
     * offset 2.
     */
    private val spanStart = 2

    /**
     * Anchor taps only log an event and forward the anchor to the ViewModel; the title and button
     * update later through the anchorSelected and joinEnable observers.
     */
    private val anchorListener = object : PrivilegeAnchorAdapter.Listener {
        override fun onAnchorClick(view: View, anchor: Anchor) {
            EventAgentWrapper.onEvent(view.context.applicationContext, "NotJoinPage_SelectAnchor")
            viewModel.selectAnchor(anchor)
        }
    }
    /**
     * Resolved against the activity's ViewModelStore on every access, so every fragment in the
     * same activity gets the same SelectedAnchorViewModel instance, cast to SelectedAnchorHelper.
     */
    private val selectedAnchorHelper: SelectedAnchorHelper
        get() = ViewModelProviders.of(requireActivity()).get(
                SelectedAnchorViewModel::class.java
        ) as SelectedAnchorHelper

    companion object {
        private const val DATA: String = "key_boss_club_privilege"

        @JvmStatic
        fun newInstance(args: BossClubPrivilegeArgs) = BossClubPrivilegeFragment().apply {
            // The fragment must be created through newInstance, because onCreate force-unwraps
            // this parcelable and throws if it is missing.
            arguments = Bundle().apply { putParcelable(DATA, args) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        args = arguments?.getParcelable<BossClubPrivilegeArgs>(DATA)!!

        // Walks up the parent-fragment chain and stops at the first ancestor that is a
        // BossClubRouter. If there is none, it falls back to the activity.
        var parentRouter: Fragment? = parentFragment
        while (parentRouter != null && parentRouter !is BossClubRouter) {
            parentRouter = parentRouter.parentFragment
        }
        router = (parentRouter as? BossClubRouter) ?: (activity as? BossClubRouter)

        defaultAnchorTitle = resources.getString(R.string.D)
        highlightColor = ResourcesCompat.getColor(resources, R.color.t, null)

        // The factory hands clubInfo, roomInfo and the Application to the ViewModel, which is
        // scoped to this fragment and so outlives view recreation.
        viewModel = PrivilegeFactory(
                args.clubInfo, args.roomInfo,
                requireActivity().application
        ).let {
            ViewModelProviders.of(this, it).get(PrivilegeViewModel::class.java)
        }
        // Both helpers must be assigned before load() so that the load can use them.
        viewModel.anchorHelper = anchorHelper(this)
        viewModel.selectedAnchorHelper = selectedAnchorHelper
        viewModel.load()

        with(viewModel) {
            // The fragment, not viewLifecycleOwner, owns these observers, so they stay registered
            // while the view is destroyed; the null-aware view calls simply skip updates during
            // that time.
            privileges.observe(this@BossClubPrivilegeFragment, Observer {
                privilegeContainer?.setIcons2(it)
            })
            anchorSelected.observe(this@BossClubPrivilegeFragment, Observer {
                setAnchorTitle(it?.name?.let { name ->
                    StringUtilsLite.maxBytesWithEmpty(name, 8, true, false)
                } ?: defaultAnchorTitle)
            })
            anchors.observe(this@BossClubPrivilegeFragment, Observer {
                showAnchors(it)
            })
            cost.observe(this@BossClubPrivilegeFragment, Observer {
                // A null cost is shown as 0.
                joinButton?.text = resources.getString(R.string.q, (it ?: 0L).toString())
            })
            joinEnable.observe(this@BossClubPrivilegeFragment, Observer {
                setJoinButtonEnabled(it)
            })

            joinResult.observe(this@BossClubPrivilegeFragment, Observer {
                when (it) {
                    is PrivilegeViewModel.JoinResult.Success -> router?.openHome()
                    is PrivilegeViewModel.JoinResult.Fail -> {
                        // A NotEnoughMoneyFailure opens the balance dialog. Any other failure
                        // shows a toast with the MsgFailure text, or a generic retry message for
                        // other failure types.
                        if (it.failure is NotEnoughMoneyFailure) {
                            // 显示余额不足弹窗
                            NoEnoughDialog(requireContext()).show()
                        } else {
                            ToastUtils.showToast(
                                requireActivity().applicationContext,
                                (it.failure as? Failure.MsgFailure)?.message
                                        ?: "未成功加入老板团，请重试",
                                false
                            )

                        }
                    }
                }
            })
        }

        EventAgentWrapper.onEvent(requireContext().applicationContext, "NotJoinPage_PrivilegeTab")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.v, container, false)

    /**
     * LiveData does not redeliver a value an observer has already received, so the recreated view
     * would stay blank without the viewNeedsInit replay done in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        anchorRecyclerView = null
        titleView = null
        privilegeContainer = null
        anchorAdapter = null
        joinButton = null
        emptyView = null
        viewNeedsInit = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(R.id.e)
        privilegeContainer = view.findViewById<PrivilegeContainerView>(R.id.N0).apply {
            setOnClickListener {
                EventAgentWrapper.onEvent(it.context.applicationContext, "NotJoinPage_PrivilegeArea")
                JumpUtils.H5Inner.fromUrl(viewModel.ruleUrl).apply {
                    setLiveId(args.roomInfo.liveId)
                }.start()
            }
        }
        view.findViewById<RecyclerView>(R.id.f).apply {
            anchorAdapter = PrivilegeAnchorAdapter(anchorListener).also { adapter = it }
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(
                AnchorItemDecoration()
            )
        }.also {
            anchorRecyclerView = it
        }
        emptyView = view.findViewById<View>(R.id.J0)
        joinButton = view.findViewById<TextView>(R.id.n0).apply {
            setOnClickListener {
                // A null joinEnable counts as disabled and shows the pick-an-anchor hint instead
                // of the confirm dialog.
                if (viewModel.joinEnable.value == true) {
                    EventAgentWrapper.onEvent(it.context.applicationContext, "NotJoinPage_JoinBossGroup")
                    showJoinConfirm()
                } else {
                    ToastUtils.showToast(
                        requireContext().applicationContext, "请选择一位心仪主播才可以加入哦~", false
                    )
                }
            }
        }
        // False on the first view, where the observers fill the view once the fragment starts.
        // True only after onDestroyView, when the views are filled here from the current ViewModel
        // values by the same formatting as the observers.
        if (viewNeedsInit) {
            showAnchors(viewModel.anchors.value)
            setJoinButtonEnabled(viewModel.joinEnable.value ?: false)
            viewModel.privileges.value?.let { privilegeContainer?.setIcons2(it) }
            viewModel.cost.value?.let { joinButton?.text = resources.getString(R.string.q, it.toString()) }
            setAnchorTitle(viewModel.anchorSelected.value?.name?.let { name ->
                StringUtilsLite.maxBytesWithEmpty(name, 8, true, false)
            } ?: defaultAnchorTitle)
            viewNeedsInit = false
        }
    }

    override fun getTabTitle(): String = "特权"

    /**
     * The confirm text formats the current cost, the club name and the selected anchor id. The
     * join request is sent only from the dialog's confirm callback.
     */
    private fun showJoinConfirm() {
        val content = StringUtilsLite.getString(
            R.string.r,
            viewModel.cost.value.toString(), viewModel.clubInfo.clubName, viewModel.selectedAnchorId
        )
        JoinConfirmDialog(content, requireContext()) {
            EventAgentWrapper.onEvent(context, "JoinDialog_Confirm")
            viewModel.join()
        }.show()
    }

    /**
     * For example, a title of length 4 is coloured at characters 2 to 5 of the formatted string.
     */
    private fun setAnchorTitle(title: String) {
        val resString = resources.getString(R.string.E, title)
        titleView?.text = SpannableString(resString).apply {
            setSpan(
                ForegroundColorSpan(highlightColor),
                spanStart, spanStart + title.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * A null or empty list hides the RecyclerView and shows the empty view. The adapter is updated
     * only when there is at least one anchor.
     */
    private fun showAnchors(list: List<Anchor>?) {
        if (list.isNullOrEmpty()) {
            emptyView?.visibility = View.VISIBLE
            anchorRecyclerView?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.GONE
            anchorRecyclerView?.visibility = View.VISIBLE
            anchorAdapter?.setAnchors(list)
        }
    }

    /**
     * 设置加入按钮是否可以点击的样式
     */
    private fun setJoinButtonEnabled(enabled: Boolean) {
        // Only the background and text colour change here. The click listener stays attached and
        // checks joinEnable itself.
        joinButton?.apply {
            if (enabled) {
                setBackgroundResource(R.drawable.A)
                setTextColor(Color.WHITE)
            } else {
                setBackgroundResource(R.drawable.c)
                setTextColor(ResourcesCompat.getColor(context.resources, R.color.i, null))
            }
        }
    }

}
