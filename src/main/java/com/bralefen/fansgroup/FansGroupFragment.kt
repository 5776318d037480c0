/*
 * Hosts a fans-group page made of a header card, a tabbed ViewPager (by default the target, member
 * and VIP pages from createPageFragments), a bottom join/quit bar, and placeholder, loading, error
 * and no-data overlays. onAttach builds the use cases, onCreate reads arguments and registers on
 * EventBus, and onViewCreated finds and wires the views. Every onResume calls refreshPageData,
 * which fetches PersonalFansGroupInfo, stores clubInfo and groupId, rebuilds or notifies the
 * pages, binds the card and decides the bottom bar. The shared fields selectedIndex, bottomVisible
 * and isSigned feed setBottomBarHidden from page swipes, sign results and club data. Child dialogs
 * and pages report back through the implemented callbacks, and several of these forward to the
 * activity when it implements the same interface.
 */
package com.bralefen.fansgroup

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.bralefen.base.BaseFragment
import com.bralefen.detail.gift.GiftSendManager
import com.bralefen.face.ImChatUitl
import com.bralefen.fansgroup.accompany.AccompanyFragment
import com.bralefen.fansgroup.accompany.OnClubQiandaoCallback
import com.bralefen.fansgroup.accompany.OnClubSignCallback
import com.bralefen.fansgroup.accompany.OnGetAward
import com.bralefen.fansgroup.accompany.usecase.GiftInfo
import com.bralefen.fansgroup.base.FansGroupBaseFragment
import com.bralefen.fansgroup.bean.JoinClubBean
import com.bralefen.fansgroup.beanv2.ClubCardData
import com.bralefen.fansgroup.beanv2.FansGroupEventBean
import com.bralefen.fansgroup.charge.JoinClubCallback
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.joined.showFailureToast
import com.bralefen.fansgroup.joined.service.QuitGroupServiceImpl
import com.bralefen.fansgroup.joined.usecase.QuitFansGroupParams
import com.bralefen.fansgroup.joined.usecase.QuitFansGroupUseCase
import com.bralefen.fansgroup.member.Contract as MemberContract
import com.bralefen.fansgroup.member.MemberFragment
import com.bralefen.fansgroup.mygroup.GetPersonalFansGroupParams
import com.bralefen.fansgroup.mygroup.GetPersonalFansGroupUseCase
import com.bralefen.fansgroup.mygroup.PersonalFansGroupInfo
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.fansgroup.tasks.usecase.AuthorGroupServiceImpl
import com.bralefen.fansgroup.view.FansGroupBottomViewV2
import com.bralefen.fansgroup.vips.AbstractVipMember
import com.bralefen.fansgroup.vips.FansGroupNavigator
import com.bralefen.fansgroup.vips.FansGroupVipFragment
import com.bralefen.fansgroup.vips.FansGroupVipMember
import com.bralefen.fansgroup.vips.NoMemberPlaceHolder
import com.bralefen.fansgroup.vips.name.EditVipNameFragment
import com.bralefen.fansgroup.vips.name.ModifyVipNameResult
import com.bralefen.fansgroup.vips.search.Contract as SearchContract
import com.bralefen.fansgroup.vips.search.VipSearchFragment
import com.bralefen.imchat.group.ApplyGroupChatParams
import com.bralefen.imchat.group.ApplyGroupChatServiceImpl
import com.bralefen.imchat.group.ApplyGroupChatUseCase
import com.bralefen.kotlin.GetService
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils
import com.bralefen.views.common.BlackBGViewLoading
import com.bralefen.views.common.ViewError
import com.qihoo.qchat.utils.CommonUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Argument key for a Boolean that onCreate reads with a default of false.
 */
private const val ARG_SHOW_SHOULDER = "KEY_SHOW_SHOULDER"

/**
 * Tab index with its own bottom-bar rule: the bar starts hidden on it, updateBottomView hides it
 * there, and onSignResult hides it there unless signed; it is also the default for
 * "key_selected_index".
 */
private const val SELECTED_TAB_INDEX = 1

/**
 * Open, so subclasses can replace createPageFragments and showEmptyState; it implements the join,
 * quit, sign, award, member, VIP-name and VIP-search callbacks.
 */
open class FansGroupFragment:
    BaseFragment(),
    JoinClubCallback,
    QuitClubCallback,
    OnClubQiandaoCallback,
    MemberContract.GroupFragmentMembertInterface,
    FansGroupNavigator,
    EditVipNameFragment.OnModifySuccessListener,
    SearchContract.Interaction,
    OnGetAward,
    OnClubSignCallback,
    FansGroupTargetFragment.TaskGotoJoinTab {

    /**
     * Assigned in onViewCreated; the tab listener casts into it, expecting the tab strip at child
     * 0 with one LinearLayout per tab.
     */
    lateinit var tabLayout: TabLayout

    /**
     * Assigned in onViewCreated; setBottomBarHidden reads its layout params, so any call before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var viewPager: ViewPager

    /**
     * Created together with the first adapter in setupViewPager; while it is null, the VIP
     * callbacks below do nothing.
     */
    private var pagerAdapter: FansGroupFragmentAdapter? = null

    /**
     * Current page index, seeded from arguments and updated by indexObserver, which also writes it
     * back into the arguments bundle.
     */
    var selectedIndex = 0

    /**
     * Only passed on to createPageFragments; none of this fragment's own views use it.
     */
    private var marginBottom: Int = 0

    /**
     * Last value received by onSignResult; indexObserver checks it when the selected page is an
     * AccompanyFragment.
     */
    var isSigned: Boolean = false
        private set

    //粉丝团信息接口
    var personalInfoService: GetService<GetPersonalFansGroupParams, ClubCardData>? = null

    /**
     * Built in onAttach; while it is null, refreshPageData performs no fetch.
     */
    private var getPersonalUseCase: GetPersonalFansGroupUseCase? = null

    /**
     * Built in onAttach; only the bottom bar's quit action uses it.
     */
    private var quitUseCase: QuitFansGroupUseCase? = null

    /**
     * Latest fetched club data; createPageFragments reads memberCount and setupViewPager reads
     * cardClass.groupLevel, so it is assigned before setupViewPager runs.
     */
    var clubInfo: PersonalFansGroupInfo? = null

    private var bottomView: FansGroupBottomViewV2? = null

    private var bottomBar: View? = null

    /**
     * Bound with cardClass after each successful fetch, then updated in place by EventBus name and
     * notice events and by onMemberRemoved.
     */
    private var cardView: FansGroupCardView? = null

    /**
     * One of four overlays; showNoDataView, showErrorView and updateLoadingViews each set all four
     * together, so they never drift apart.
     */
    private var placeholderView: View? = null

    private var errorView: View? = null

    private var loadingView: View? = null

    private var noDataView: View? = null

    /**
     * Club owner's id from arguments; it is compared with the user id to gate the apply-list check
     * and to hide the bar on one's own club.
     */
    private var anchorId: String = ""

    /**
     * Taken from each successful fetch; the apply-list check and the member page read whatever the
     * last fetch stored.
     */
    var groupId: String = ""

    /**
     * Captured once, when the instance is constructed; updateBottomView calls
     * UserUtilsLite.getUserId() again instead of using this field.
     */
    var userId: String = UserUtilsLite.getUserId()
        private set

    /**
     * Style code from arguments, default 1; it is set on the card and sent with every info
     * request.
     */
    private var imChatStyle: Int = 1

    /**
     * Sent with every info request and used for nothing else here.
     */
    private var rankStyle: Int = 1

    //是否已经加载过数据，用于控制页面的初次加载时的loading显示
    private var hasLoaded: Boolean = false

    //显示不同的页面
    protected var fragments: List<BaseFragment> = emptyList()

    /**
     * Checks the owner's apply list; a success result toggles the card's chat point.
     */
    private var checkApplyListUseCase = CheckApplyListUseCase(GetApplyListServiceImpl)

    /**
     * Run when the card's chat button is clicked.
     */
    val applyGroupChatUseCase = ApplyGroupChatUseCase(ApplyGroupChatServiceImpl())

    // Kept by the page: the recharge dialog's OK reaches the manager through a weak reference only
    private val giftSendManager = GiftSendManager()

    /**
     * Passed to canShowBottom; when the argument is absent, onCreate sets it to false, so the
     * initial true lasts only when there are no arguments.
     */
    private var showBottomWhenExpired: Boolean = true

    /**
     * Written only by updateBottomView; while it is false, neither page changes nor sign results
     * can show the bar.
     */
    private var bottomVisible: Boolean = true

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Quit runs the use case here, while join takes the same path as the target tab's join task.
     */
    private val bottomViewListener = object : FansGroupBottomViewV2.Listener {
        override fun quitGroup(personalFansGroupInfo: PersonalFansGroupInfo) {
            // With hasLoaded true this shows the spinner; before the first load it shows the white
            // placeholder instead.
            updateLoadingViews()
            quitUseCase?.execute(QuitFansGroupParams(personalFansGroupInfo.clubId)) { either ->
                showEmptyState()
                // Set before either branch, so the loading overlay clears on both failure and
                // success.
                either.fold({ failure ->
                    context?.let { showFailureToast(failure, it) } ?: Unit
                },
                        {
                            // On success: the server's toast text, then the activity's callback if
                            // it has one, then a full refetch with a pager rebuild.
                            ToastUtils.showToast(context, it.toast, false)
                            (activity as? QuitClubCallback)?.onQuitClubSuccess()
                            refreshPageData()
                        })
            }
        }

        override fun joinGroup(personalFansGroupInfo: PersonalFansGroupInfo) = openJoinTab()
    }

    /**
     * The target tab's join task and the bottom bar's join: the viewer joins for the club's price;
     * a balance short of it is offered the recharge dialog, as the gift panel offers it.
     */
    override fun openJoinTab() {
        // Called with fixed arguments (an empty string and 1); the outcome arrives through the
        // listener.
        FansGroupManagerV2.getInstance().joinClub(anchorId, "", 1, object : ModelRequestListener<JoinClubBean> {
            // Only the main-thread callbacks below act.
            override fun onAsyncResponse(bean: JoinClubBean?) {}

            // Passing true forwards the bean to the activity and keeps isShowFansBg true for the
            // refetch.
            override fun onResponse(bean: JoinClubBean?) = onJoinClubSuccess(bean, true)

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, bean: JoinClubBean?) {
                // A detached fragment shows nothing.
                val host = activity ?: return
                // errno 2202 opens giftSendManager's dialog with the R.string.aab text; any other
                // failure toasts the server message, which may be null.
                if (errno == 2202) {
                    giftSendManager.showNoEnoughDialogWithLandscape(host, com.ixvavan.kuaiya.R.string.aab, false)
                } else {
                    ToastUtils.showToast(host, msg, false)
                }
            }
        })
    }

    /**
     * Missing arguments keep their defaults: tab SELECTED_TAB_INDEX, empty anchor, styles 1,
     * margin 0 and false for showBottomWhenExpired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            selectedIndex = getInt("key_selected_index", SELECTED_TAB_INDEX)
            anchorId = getString("key_anchor_id", "")
            getBoolean(ARG_SHOW_SHOULDER, false)
            showBottomWhenExpired = getBoolean("key_show_bottom_when_expired", false)
            imChatStyle = getInt("key_im_chat_style", 1)
            rankStyle = getInt("key_rank_style", 1)
            marginBottom = getInt("key_margin_bottom", 0)
        }

        // An activity implementing EnvAware sets up its environment and title bar here.
        val envAware = (activity as? PersonalFansGroupFragment.EnvAware)
        envAware?.let {
            it.setupEnv()
            it.setupTitleBar()
        }
        // The guard stops EventBus from throwing on a second registration of the same subscriber;
        // onDestroy removes it with the same check.
        if (!EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.register(this)
        }
    }

    /**
     * Only the owner of the club makes this request; a failure is only logged, and a success sets
     * the card's chat point from the result.
     */
    private fun refreshApplyPoint() {
        if (anchorId == userId) {
            checkApplyListUseCase.execute(GetApplyListService.Param(anchorId, "", 1, groupId)) { either ->
                either.fold({
                    LivingLog.logInfo("FansGroupFragment", "checkApplyUseCase failure:${it}")
                }) {
                    cardView?.setShowChatPoint(it) ?: Unit
                }
            }
        }
    }

    /**
     * Only wires the views; data arrives later through onResume, so the pager and card start
     * empty.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPager = view.findViewById<ViewPager>(R.id.E2).apply {
            // Keeps selectedIndex and the bar's visibility in step with swipes.
            addOnPageChangeListener(indexObserver)
        }

        tabLayout = view.findViewById<TabLayout>(R.id.Z1).apply {
            addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                // Restyles the label TextView at index 1 of the tab view; the size stays 16sp and
                // only the appearance changes, to 0 here and to R.style.a on selection.
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    val last =
                        (tabLayout.getChildAt(0) as LinearLayout).getChildAt(tab.position) as LinearLayout
                    val item = last.getChildAt(1) as TextView
                    item.textSize = 16f
                    item.setTextAppearance(activity, 0)
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    val last =
                        (tabLayout.getChildAt(0) as LinearLayout).getChildAt(tab.position) as LinearLayout
                    val item = last.getChildAt(1) as TextView
                    item.textSize = 16f
                    item.setTextAppearance(activity, R.style.a)
                }

            })
        }

        // Quit and join taps on the bar go to bottomViewListener.
        bottomView = view.findViewById<FansGroupBottomViewV2>(R.id.O).also {
            it.setListener(bottomViewListener)
        }
        bottomBar = view.findViewById<View>(R.id.h)
        // The card gets its style, activity and chat listener before any data is bound.
        cardView = view.findViewById<FansGroupCardView>(R.id.P).also { card ->
            card.style = imChatStyle
            card.activity = activity
            card.listener = (object : FansGroupCardView.GroupChatListener {
                override fun onChatClick(anchorID: String) {
                    // Each click sends a fresh trace id; failure and success each toast a string
                    // resource, and success also refreshes the card's chat state.
                    applyGroupChatUseCase.execute(ApplyGroupChatParams(anchorID, CommonUtils.genTraceId())) { e ->
                        e.fold({
                            card.activity?.resources?.getString(R.string.g)?.let { text ->
                                ToastUtils.showToast(card.activity, text, false)
                            } ?: Unit
                        }, {
                            card.activity?.resources?.getString(R.string.h)?.let { text ->
                                ToastUtils.showToast(card.activity, text, false)
                            }
                            cardView?.refreshChat() ?: Unit
                        })
                    }
                }
            })
            // The object overrides nothing, so the interface's own member bodies apply.
            card.setRankDialogListener(object: FansGroupCardView.OnShowRankDialog {})
        }

        // Before the first load, updateLoadingViews shows this white cover instead of the spinner.
        placeholderView = view.findViewById<View>(R.id.c1).also {
            it.setBackgroundColor(Color.WHITE)
        }
        // Clickable, so touches are consumed by the spinner instead of reaching the views beneath
        // it.
        loadingView = view.findViewById<BlackBGViewLoading>(R.id.f).also {
            it.isClickable = true
        }
        // Retry refetches with the default flags.
        errorView = view.findViewById<ViewError>(R.id.K)
            .also { it.retryView.setOnClickListener { refreshPageData() } }
        noDataView = view.findViewById<View>(R.id.v)

        // Opening on SELECTED_TAB_INDEX starts with the bar hidden before any data arrives.
        if (selectedIndex == SELECTED_TAB_INDEX) {
            setBottomBarHidden(true)
        }

    }

    /**
     * Example: logged in, not the owner, canShowBottom true and selectedIndex 0 shows and binds
     * the bar with bottomVisible true; the same case on index 1 hides the bar but still binds it
     * and leaves bottomVisible true, so swiping away shows it.
     */
    private fun updateBottomView(clubInfo: PersonalFansGroupInfo) {
        val isSelf = TextUtils.equals(anchorId, UserUtilsLite.getUserId())
        // Missing token, canShowBottom false or own club each hide the bar and leave bottomVisible
        // false until the next fetch.
        if (!UserUtilsLite.hasToken() || !(clubInfo.canShowBottom(showBottomWhenExpired)) || isSelf) {
            setBottomBarHidden(true)
            bottomVisible = false
        } else {
            if (selectedIndex == SELECTED_TAB_INDEX) {
                setBottomBarHidden(true)
            } else {
                setBottomBarHidden(false)
            }
            bottomView?.bindClubInfo(clubInfo)
            bottomVisible = true
        }
    }

    /**
     * Unregisters before super.onDestroy, so no event is delivered during teardown.
     */
    override fun onDestroy() {
        if (EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Delivered on the main thread; type 1 renames both the card and the bar, type 2 updates the
     * card's notice, and any other type or a null event is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(fansGroupEventBean: FansGroupEventBean?) {
        LivingLog.logInfo("FansGroupFragment", "##onEventMainThread##FansGroupEventBean=$fansGroupEventBean")

        fansGroupEventBean?.let {
            when (it.type) {
                1 -> {
                    cardView?.setClubName(it.mClubInfo.club_name)
                    bottomView?.setClubName(it.mClubInfo.club_name)
                }
                2 -> {
                    cardView?.setClubNotice(it.mClubInfo.club_description)
                }
            }
        }
    }

    /**
     * Every resume refetches with loading and a pager rebuild; for the owner it also rechecks the
     * apply list.
     */
    override fun onResume() {
        super.onResume()
        refreshPageData()
        refreshApplyPoint()
    }

    /**
     * The defaults mean a full refresh; with refreshViewPager false the pages are kept, and each
     * FansGroupBaseFragment gets onTabSelected(whichType) instead.
     */
    private fun refreshPageData(showLoading: Boolean = true, refreshViewPager: Boolean = true, whichType: Int = 0, isShowFansBg: Boolean = true) {
        if(showLoading)
            updateLoadingViews()
        getPersonalUseCase?.execute(GetPersonalFansGroupParams(anchorId, userId, imChatStyle, rankStyle)) { either ->
            either.fold({
                // A failure after detach is ignored; the first-ever failure shows the error view
                // with retry, and later failures keep the old content, show the no-data view and
                // toast.
                activity?.let {
                    if (!hasLoaded) {
                        showErrorView()
                    } else {
                        showNoDataView()
                        ToastUtils.showToast(it, "加载数据失败，请稍后重试", false)
                    }
                } ?: Unit
            }, {
                // host is null once the fragment is detached, so a late success is dropped before
                // any view is touched.
                if (host == null) return@fold Unit
                clubInfo = it
                groupId = it.groupId
                if (refreshViewPager) {
                    // The fragments are rebuilt first, then the tabs are linked again to the
                    // adapter's new contents.
                    setupViewPager(viewPager, isShowFansBg)
                    tabLayout.setupWithViewPager(viewPager)
                } else {
                    fragments.asSequence().filterIsInstance<FansGroupBaseFragment>().forEach {
                        it.onTabSelected(whichType)
                    }
                }
                cardView?.bind(it.cardClass, userId)
                updateBottomView(it)
                // Setting this switches later loads to the spinner overlay and later failures to
                // the toast path.
                hasLoaded = true
                showNoDataView()
            })
        }
    }

    /**
     * Open hook; the quit path calls it to clear the loading overlay.
     */
    open fun showEmptyState() {
        showNoDataView()
    }

    private fun setupViewPager(viewpager: ViewPager, isShowFansBg: Boolean) {
        // groupLevel falls back to 1 when there is no card data yet.
        val level = clubInfo?.cardClass?.groupLevel ?: 1
        fragments = createPageFragments(anchorId, groupId, level, marginBottom, isShowFansBg)
        // The first call creates the adapter and keeps 3 offscreen pages; later calls swap the
        // list into the same adapter, so pagerAdapter stays valid. Only an index inside the page
        // count is applied: with 3 pages, index 1 is selected without animation and index 5 is
        // ignored.
        if (viewpager.adapter == null) {
            pagerAdapter =  FansGroupFragmentAdapter(fragments, childFragmentManager).also {
                viewpager.adapter = it
            }
            viewpager.offscreenPageLimit = 3
        } else {
            (viewpager.adapter as? FansGroupFragmentAdapter)?.updateFragments(fragments)
        }
        (viewpager.adapter?.count ?: 0).let { if (selectedIndex < it) viewpager.setCurrentItem(selectedIndex, false)
        }
    }

    /**
     * The resting state after success as well as after quitting: placeholder, spinner and error
     * view are hidden.
     */
    private fun showNoDataView() {
        placeholderView?.visibility = View.GONE
        loadingView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        noDataView?.visibility = View.VISIBLE
    }

    /**
     * Reached only when no load has succeeded yet; its retry button refetches.
     */
    private fun showErrorView() {
        placeholderView?.visibility = View.GONE
        loadingView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
        noDataView?.visibility = View.GONE
    }

    /**
     * Reloading after data puts the spinner over the old content, while the first load shows the
     * white placeholder with no spinner; the error view is cleared in both cases.
     */
    private fun updateLoadingViews() {
        if (hasLoaded) {
            loadingView?.visibility = View.VISIBLE
            placeholderView?.visibility = View.GONE
            noDataView?.visibility = View.VISIBLE
        } else {
            loadingView?.visibility = View.GONE
            placeholderView?.visibility = View.VISIBLE
            noDataView?.visibility = View.GONE
        }
        errorView?.visibility = View.GONE
    }

    /**
     * Any award triggers a full refetch.
     */
    override fun onAwardsReceived(giftInfos: List<GiftInfo>) {
        refreshPageData()
    }

    private fun setBottomBarHidden(isHide: Boolean) {
        // The pager bottom margin must track the bottom bar: 60 converted by ImChatUitl.dpToPx while
        // the bar shows, 0 while hidden, so the last page content is not covered.
        with(viewPager.layoutParams as CoordinatorLayout.LayoutParams) {
            bottomMargin = if (isHide) {
                0
            } else {
                ImChatUitl.dpToPx(60f)
            }
        }
        // Only the bar and the pager margin change here; bottomVisible stays as updateBottomView
        // left it.
        bottomBar?.visibility = if (isHide) View.GONE else View.VISIBLE
    }

    /**
     * Example: bottomVisible true, unsigned, selectedIndex 1 hides the bar; signed on index 1
     * shows it; bottomVisible false hides it whatever the sign state.
     */
    override fun onSignResult(isSign: Boolean, refresh: Boolean) {
        if (isSign) {
            LivingLog.logInfo("dev","onJoinClubSuccess" + isSign + " " + refresh )
            (this.activity as? OnClubSignCallback)?.onSignResult(isSign, refresh)
        }
        isSigned = isSign
        // The bar stays hidden when updateBottomView decided it must not show, and when unsigned
        // on the SELECTED_TAB_INDEX tab; any other combination shows it.
        setBottomBarHidden(!bottomVisible || (!isSign && selectedIndex == SELECTED_TAB_INDEX))
        // refresh true refetches with all the default flags.
        if (refresh) {
            refreshPageData()
        }
    }
    //创建Fragment
    open fun createPageFragments(anchorId: String, groupId: String, groupLevel: Int, marginBottom: Int, isShowFansBg: Boolean): List<BaseFragment> = listOf(
            FansGroupTargetFragment.newInstance(anchorId),
            MemberFragment.newInstance(anchorId, groupId, clubInfo?.memberCount ?: 0),
            FansGroupVipFragment.newInstance(FansGroupVipFragment.FansGroupVipFragmentParams(anchorId, userId))
    )

    /**
     * The tag lookup stops repeated taps from stacking a second edit dialog.
     */
    override fun showEditVipName(name: String, position: Int) {
        if (childFragmentManager.findFragmentByTag("EditVipNameFragment") == null) {
            EditVipNameFragment.newInstance(name, position, anchorId)
                    .show(childFragmentManager, "EditVipNameFragment")
        }
    }

    /**
     * This callback is accepted and has no effect here.
     */
    override fun onFailed() {

    }

    /**
     * The activity hears of the join only when isShowFansBg is true; the refetch always runs and
     * passes the flag on to createPageFragments.
     */
    override fun onJoinClubSuccess(joinClubBean: JoinClubBean?, isShowFansBg: Boolean) {
        if (isShowFansBg) {
            (this.activity as? JoinClubCallback)?.onJoinClubSuccess(joinClubBean, isShowFansBg)
        }
        //加入刷新粉丝团有色卡片信息
        refreshPageData(isShowFansBg = isShowFansBg)
    }

    /**
     * Delegated to the adapter; before the first pager setup nothing happens.
     */
    override fun updateVipMember(position: Int, member: FansGroupVipMember) {
        pagerAdapter?.updateVipMember(position, member)
    }

    override fun onQiandaoSuccess() {
        (this.activity as? OnClubQiandaoCallback)?.onQiandaoSuccess()
    }

    /**
     * Uses the same one-dialog guard as the edit dialog, keyed by "VipSearchFragment".
     */
    override fun showVipSearch(anchorId: String, position: Int, member: AbstractVipMember) {
        if (childFragmentManager.findFragmentByTag("VipSearchFragment") == null) {
            VipSearchFragment.newInstance(position, anchorId, member)
                    .show(childFragmentManager, "VipSearchFragment")
        }
    }

    override fun resetVipMember(position: Int, noVipMember: NoMemberPlaceHolder) {
        pagerAdapter?.resetVipMember(position, noVipMember)
    }

    /**
     * Dismissed if it is a DialogFragment; any other fragment under the tag is removed in a plain
     * transaction.
     */
    override fun dismissVipSearch() {
        val duplicateFragment = childFragmentManager.findFragmentByTag("VipSearchFragment")
        if (duplicateFragment != null) {
            (duplicateFragment as? DialogFragment)?.dismiss() ?: run {
                childFragmentManager.beginTransaction().apply {
                    remove(duplicateFragment)

                    commit()
                }
            }
        }
    }

    /**
     * Lowers the card's count locally without a refetch.
     */
    override fun onMemberRemoved() {
        cardView?.reduceFansCount()
    }

    /**
     * The adapter applies the new name first, then the edit dialog is dismissed if it is still
     * present.
     */
    override fun onModifySuccess(result: ModifyVipNameResult) {
        pagerAdapter?.updateVipName(result)
        val editVipNameFragment = childFragmentManager.findFragmentByTag("EditVipNameFragment")
        (editVipNameFragment as? DialogFragment)?.dismiss()
    }

    override fun onQuitClubSuccess() {
        (this.activity as? QuitClubCallback)?.onQuitClubSuccess()
    }

    /**
     * Injection runs before super.onAttach; personalInfoService must be set once it returns, or
     * the !! below throws NullPointerException. The use cases are rebuilt on every attach.
     */
    override fun onAttach(context: Context) {
        InjectHelper.inject(this)
        super.onAttach(context)

        getPersonalUseCase = GetPersonalFansGroupUseCase(
            personalInfoService!!,
            AuthorGroupServiceImpl()
        )

        // QuitGroupServiceImpl is passed as a reference, while AuthorGroupServiceImpl above is
        // constructed.
        quitUseCase = QuitFansGroupUseCase(QuitGroupServiceImpl)
    }

    /**
     * On a page change it stores and persists the index; then, only while bottomVisible, it shows
     * the bar on every page except an AccompanyFragment page while unsigned.
     */
    private val indexObserver = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            selectedIndex = position
            arguments?.putInt("key_selected_index", selectedIndex)
            // Looked up in fragments, which setupViewPager keeps matched to the adapter's list.
            val currentFragment = fragments[position]
            if (!bottomVisible) {
                return
            }
            when(currentFragment) {
                is AccompanyFragment -> {
                    if(isSigned) {
                        setBottomBarHidden(false)
                    } else {
                        setBottomBarHidden(true)
                    }
                }
                else -> {
                    setBottomBarHidden(false)
                }
            }
        }
    }

    /**
     * Inflated without attaching; the container adds the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.E, container, false)
    }

}
