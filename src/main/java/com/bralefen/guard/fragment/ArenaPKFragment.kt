/*
 * Runs one arena PK screen. It loads a preparation scene for the defender named in the arguments,
 * lets the user start a paid or free fight, plays the fight in a 3D view, and then shows scores,
 * ranks, win animations and a shareable snapshot. ArenaViewModel delivers prepare info and fight
 * info through LiveData that onCreate observes. Those observers drive Ogre3DArenaVirtual, which
 * reports progress back through the two ArenaEffectAnimCallback objects. Result entry animations
 * are queued in linkedAnimControl and only start once the fight effect ends in resetArenaUi, while
 * arena state changes go to the activity-scoped MyVirtualViewModel.
 */
package com.bralefen.guard.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.imageloader.FrescoImageLoader
import com.engine.logfile.LogManager
import com.bralefen.XpackConfig
import com.bralefen.base.BaseFragment
import com.bralefen.detail.gift.GiftSendManager
import com.bralefen.detail.refactor.livefeature.share.QRCodeUtil
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.embroidered.views.VideoGiftPlayView
import com.bralefen.env.AppEnvLite
import com.bralefen.guard.callbacks.ArenaEffectAnimCallback
import com.bralefen.guard.controller.AnimView
import com.bralefen.guard.controller.LinkedAnimControl
import com.bralefen.guard.controller.Ogre3DArenaVirtual
import com.bralefen.guard.dialog.VirtualResultListener
import com.bralefen.guard.dialog.bean.ArenaFightInfo
import com.bralefen.guard.dialog.bean.ArenaPerson
import com.bralefen.guard.dialog.bean.ArenaPrepareInfo
import com.bralefen.guard.dialog.bean.toVirtualPKInfo
import com.bralefen.guard.model.ArenaState
import com.bralefen.guard.model.ArenaViewModel
import com.bralefen.guard.model.H5RouteBean
import com.bralefen.guard.model.MyVirtualViewModel
import com.bralefen.guard.model.RequestUICallback
import com.bralefen.guard.view.ArenaPKFailHintView
import com.bralefen.guard.view.ArenaPKPersonInfoView
import com.bralefen.guard.view.ArenaPKWinAnimView
import com.bralefen.guard.view.ArenaVirtualTextureView
import com.bralefen.immerse.MarginWindowInsets
import com.bralefen.network.HttpUtilsLite
import com.bralefen.ogre.OgreUtils
import com.bralefen.resources.utils.Resource
import com.bralefen.screenrecorder.PopupImageCapture
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.thread.ThreadUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.MediaStoreCompat
import com.bralefen.utils.ToastUtils
import com.bralefen.views.AutoScrollRecyclerView
import com.bralefen.views.NoScrollNestedScrollView
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading
import com.bralefen.views.recyclerview.CustomMarginItemDecoration
import com.ixvavan.kuaiya.R

/**
 * The view hierarchy is inflated once and kept in rootView, so the views found in onViewCreated
 * remain the same objects if the fragment's view is recreated; arenaVirtual, the adapters and the
 * callbacks live as long as the fragment.
 */
class ArenaPKFragment : BaseFragment() {

    /**
     * Holds the entry animations added by animateInView; start() runs them from resetArenaUi, and
     * a tap on the h0 layout calls finishAll().
     */
    val linkedAnimControl = LinkedAnimControl()
    /**
     * Renders the prepare and fight scenes into virtualTexture; it is released only in onDestroy,
     * while onDestroyView just resets its effects.
     */
    val arenaVirtual = Ogre3DArenaVirtual()
    // 礼物管理
    private val giftSendManager = GiftSendManager()
    /**
     * Fragment-scoped; it sends the prepare and fight requests and exposes the prepare and fight
     * info observed in onCreate.
     */
    private var arenaViewModel: ArenaViewModel? = null
    /**
     * Scoped to the activity, so it is shared beyond this fragment; it receives arena state
     * changes and the routes published by the fail hint listener.
     */
    private var virtualViewModel: MyVirtualViewModel? = null

    // 根view
    var rootView: View? = null
        private set
    // 3D渲染视图
    var virtualTexture: ArenaVirtualTextureView? = null
        private set
    /**
     * Visible after an effect animation fails; hidden when an effect starts or succeeds.
     */
    var effectImage: ImageView? = null
        private set
    /**
     * Loops the prepare effect video; it is stopped and hidden as soon as fight info arrives.
     */
    var effectPlayView: VideoGiftPlayView? = null
        private set
    /**
     * Scrolling is on while prepare info is shown and after a win animation calls back. It is off
     * while the fight effect runs and after resetArenaUi.
     */
    private var scrollView: NoScrollNestedScrollView? = null
    /**
     * Its click listener is cleared in onViewCreated and attached only in resetArenaUi, so tapping
     * it to finish queued animations works only after a fight ends.
     */
    private var startLayout: LinearLayout? = null
    /**
     * bindPersonInfo picks this view or normalPersonView by role.isMirror; from fight info, this
     * view gets the challenger's score and rank and the normal view the defender's.
     */
    private var mirrorPersonView: ArenaPKPersonInfoView? = null
    private var normalPersonView: ArenaPKPersonInfoView? = null
    private var mirrorWinAnim: ArenaPKWinAnimView? = null
    private var normalWinAnim: ArenaPKWinAnimView? = null
    /**
     * Its click (id h7) requests a fight; fightUICallback disables it while a request is in
     * flight.
     */
    private var fightButtonLayout: FrameLayout? = null
    private var payText: TextView? = null
    private var buttonEffectPlay: VideoGiftPlayView? = null
    private var winImage: ImageView? = null
    private var failHintView: ArenaPKFailHintView? = null
    private var startText: TextView? = null
    private var skipImage: ImageView? = null

    /**
     * Shows the round counter during the fight; both fight effect endings and the prepare start
     * hide it.
     */
    private var roundText: TextView? = null

    /**
     * Live log of the fight: showMessage appends each line and scrolls to the end, and
     * resetArenaUi hides and clears it.
     */
    private var descriptionList: AutoScrollRecyclerView? = null
    private var roundDescripeAdapter = ArenaPKRoundDiscripeAdapter()
    private var rankList: RecyclerView? = null
    /**
     * Filled by resetArenaUi from arenaVirtual.getDescriptions() once the fight effect has ended.
     */
    private var rankAdapter = ArenaPKRoundDiscripeAdapter()
    private val marginDecoration = CustomMarginItemDecoration(0, Resource.dpToPxInt(3), 0, Resource.dpToPxInt(3))
    private var shareImage: ImageView? = null
    /**
     * While sharing, its drawing cache is merged with the 3D snapshot through
     * OgreUtils.mergeBitmap.
     */
    private var captureView: View? = null

    // 加载中视图
    private var loadingView: ViewLoading? = null
    private var errorView: ViewError? = null

    // 截图管理类
    private var imageCapture: PopupImageCapture? = null
    /**
     * Read from the arguments in onCreate; while it is null, no prepare, retry or fight request is
     * sent.
     */
    private var defendId: String? = null
    /**
     * Sent with the prepare and fight requests; requestFight receives it as its freeChallenge
     * argument.
     */
    private var isRevenge: Boolean = false
    private var fightId: String? = null
    private var month: String? = null
    /**
     * Start delay in ms for the normal-side views, the fail hints and the rank list, so they enter
     * 400 ms after the mirror-side views, which start at 0.
     */
    private var animDuration: Long = 400

    /**
     * Passed to playFight for the fight itself. On start it hides the prepare UI and shows the
     * live log. On either ending it calls resetArenaUi, which starts the queued result animations;
     * only failure also resets the 3D effects, and only success shows the share button.
     */
    private val effectAnimCallback = object : ArenaEffectAnimCallback {
        override fun onEffectAnimStart() {
            LogManager.getInstance().i(TAG, "pk effectAnimStart")
            startText?.visibility = View.GONE
            scrollView?.setScrollEnable(false)
            scrollView?.visibility = View.INVISIBLE
            descriptionList?.visibility = View.VISIBLE
            failHintView?.visibility = View.GONE
            effectImage?.visibility = View.GONE
            skipImage?.visibility = View.VISIBLE
        }

        override fun onEffectAnimFailed() {
            LogManager.getInstance().i(TAG, "pk effectAnimFailed")
            arenaVirtual.resetEffects()
            resetArenaUi()
            skipImage?.visibility = View.INVISIBLE
            effectImage?.visibility = View.VISIBLE
            roundText?.visibility = View.GONE
        }

        override fun onEffectAnimSuccess() {
            LogManager.getInstance().i(TAG, "pk effectAnimSuccess")
            resetArenaUi()
            shareImage?.visibility = View.VISIBLE
            skipImage?.visibility = View.INVISIBLE
            effectImage?.visibility = View.GONE
            roundText?.visibility = View.GONE
        }

        override fun showMessage(descripe: SpannableStringBuilder) {
            roundDescripeAdapter.addData(descripe)
            descriptionList?.scrollToEnd()
        }

        // Example: round 2 with index 5 sets the label to 回合2/5.
        override fun onScoreUpdate(round: Int, index: Int) {
            roundText?.visibility = View.VISIBLE
            roundText?.text = "回合$round/$index"
        }
    }

    /**
     * Given to both win animations. A status of 0 turns off child clipping on the root so the
     * animation can draw beyond its parent's bounds; any other status turns clipping back on. In
     * either case scrolling is re-enabled.
     */
    private val winAnimListener: (Int) -> Unit = { status: Int ->
        val animView = rootView as? ViewGroup
        animView?.setClipChildren(status != 0)
        scrollView?.setScrollEnable(true)
        LogManager.getInstance().i(TAG, "pk winAnimListener")
    }

    /**
     * Installed for the prepare scene in onViewCreated and again whenever prepare info arrives. It
     * only toggles the placeholder image and hides result views, and it ignores score and message
     * updates.
     */
    private val prepareEffectAnimCallback = object : ArenaEffectAnimCallback {

        override fun onScoreUpdate(round: Int, index: Int) {
        }

        override fun showMessage(descripe: SpannableStringBuilder) {
        }

        override fun onEffectAnimSuccess() {
            LogManager.getInstance().i(TAG, "prepare effectAnimSuccess")
            effectImage?.visibility = View.GONE
        }

        override fun onEffectAnimFailed() {
            LogManager.getInstance().i(TAG, "prepare effectAnimFailed")
            effectImage?.visibility = View.VISIBLE
        }

        override fun onEffectAnimStart() {
            LogManager.getInstance().i(TAG, "prepare effectAnimStart")
            startText?.visibility = View.GONE
            failHintView?.visibility = View.GONE
            effectImage?.visibility = View.GONE
            roundText?.visibility = View.GONE
        }
    }

    /**
     * An action that contains the configured H5 prefix opens an in-app web page. Any other action
     * is wrapped in an H5RouteBean and published through the shared virtualViewModel.
     */
    private val failHintListener = object : VirtualResultListener {
        override fun onResult(actionType: String) {
            if (actionType.contains(XpackConfig.getH5Prefix())) {
                JumpUtils.H5Inner.create(actionType).start(context)
            } else {
                val bean = H5RouteBean()
                bean.actionType = actionType
                virtualViewModel?.publishRoute(bean)
            }
        }
    }

    /**
     * A single listener dispatches by view id: h7 starts a fight, h0 finishes the queued
     * animations, hh goes back, hc skips the fight effect, and hz builds a share image.
     */
    private var clickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            v?.let {
                when (it.id) {
                    R.id.h7 -> {
                        defendId?.let {
                            requestFight(it, isRevenge, fightId, month, fightUICallback)
                        }
                        EventAgentWrapper.onEvent(context, "arena_prepare_challenge")
                    }
                    R.id.h0 -> {
                        linkedAnimControl.finishAll()
                    }
                    R.id.hh -> {
                        EventAgentWrapper.onEvent(context, "arena_result_next")
                        activity?.onBackPressed()
                    }
                    R.id.hc -> {
                        arenaVirtual.skip()
                        EventAgentWrapper.onEvent(context, "arena_fight_skip")
                    }
                    R.id.hz -> {
                        // Sets the shared QRCodeUtil to the current user's id, nickname and avatar
                        // before the snapshot is taken.
                        QRCodeUtil.getInstance().let { qrCodeUtil ->
                            qrCodeUtil.setQRCodeInfo(QRCodeUtil.QRCodeInfo("", UserUtilsLite.getUserId(), UserUtilsLite.getNickname(), UserUtilsLite.getUserId(),
                                    UserUtilsLite.getAvatar(), "识别二维码，一起战斗吧！").apply {
                                this.setType(2)
                            })
                            // The snapshot arrives through a callback; a null bitmap ends the
                            // share with no feedback.
                            arenaVirtual.takeSnapshot { bitmap ->
                                if (bitmap != null) {
                                    // The drawing cache is enabled just long enough to read
                                    // captureView as a bitmap, then disabled again right after
                                    // merging.
                                    captureView?.isDrawingCacheEnabled = true
                                    val captureBitmap = OgreUtils.mergeBitmap(bitmap, captureView?.drawingCache)
                                    captureView?.isDrawingCacheEnabled = false
                                    // Saved as a PNG into the album; the current time in
                                    // milliseconds in the file name keeps each capture's name
                                    // distinct.
                                    val shareUri = MediaStoreCompat.saveBitmap(MediaStoreCompat.DIR_TYPE.ALBUM,
                                            "capture_" + System.currentTimeMillis() + ".png", captureBitmap, Bitmap.CompressFormat.PNG,
                                            80, true)
                                    // Creating and showing the popup touches views, so this work
                                    // is posted to the main thread.
                                    ThreadUtils.postMain(Runnable {
                                        val entry = PopupImageCapture.CaptureEntry(shareUri, captureBitmap, false)
                                        // The popup is built on the first share and reused for
                                        // later ones.
                                        if (imageCapture == null) {
                                            imageCapture = PopupImageCapture(activity, false, rootView).apply {
                                                setShareType(27)
                                                setEventName("arena_result_share")
                                            }
                                        }
                                        imageCapture?.show(entry, false)
                                    })
                                }
                            }
                        }
                    }
                    else -> {
                    }
                }
            }

        }

    }

    /**
     * Passed to arenaViewModel.fight. It shows a dialog naming totalCost. Its confirm button shows
     * the not-enough dialog when freeChallenge is true and otherwise calls doFight for defendId,
     * then dismisses the dialog in both cases.
     */
    private val arenaFiGhtCheck: (Boolean, Long) -> Unit = { freeChallenge: Boolean, totalCost: Long ->
        CustomDialogNew(context).let { dialog ->
            dialog.setContent("本次挑战将花费${totalCost}星星豆是否继续？")
            dialog.mLeftTv.text = "再想想"
            dialog.mRightTv.setOnClickListener {
                if (freeChallenge) {
                    giftSendManager.showNoEnoughDialog(dialog.getContext(), R.string.aab)
                } else {
                    defendId?.let { id ->
                        arenaViewModel?.doFight(id, isRevenge, fightId, month, fightUICallback)
                    }
                }
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * Hides the view at once and queues a 600 ms decelerating fade from alpha 0 and the given
     * translationY offset back to rest. Nothing moves until linkedAnimControl.start() runs.
     */
    private fun animateInView(view: View, translationY: Float, startDelay: Long) {
        view.alpha = 0f
        AnimView(view).apply {
            // 淡入视图
            setFromTranslationY(translationY)
            setInterpolator(DecelerateInterpolator())
            setFromAlpha(0f)
            setToTranslationY(0f)
            setToAlpha(1f)
            // 动画时长
            setDuration(600)
            // 动画延迟
            setStartDelay(startDelay)
        }.let {
            linkedAnimControl.add(it)
        }
    }

    /**
     * A person without a role is ignored; isMirror == 1 goes to the mirror view, and any other
     * value goes to the normal view.
     */
    private fun bindPersonInfo(personInfo: ArenaPerson) {
        personInfo.role?.let {
            if (it.isMirror == 1) {
                mirrorPersonView?.bindPerson(personInfo)
            } else {
                normalPersonView?.bindPerson(personInfo)
            }
        }
    }

    //  重置所有ui视图
    private fun resetArenaUi() {
        // Called when the fight effect ends either way. It swaps the live log for the rank list,
        // resets both person views, clears the fail hints, shows startText and makes startLayout
        // tappable.
        scrollView?.setScrollEnable(false)
        scrollView?.visibility = View.VISIBLE
        descriptionList?.visibility = View.GONE
        roundDescripeAdapter.clear()
        rankAdapter.setData(arenaVirtual.getDescriptions())
        rankList?.visibility = View.VISIBLE
        mirrorPersonView?.resetWinState(true)
        normalPersonView?.resetWinState(true)
        mirrorPersonView?.resetScoreState(true)
        normalPersonView?.resetScoreState(true)
        failHintView?.apply { failHints = null; updateVisibility() }
        startText?.visibility = View.VISIBLE
        startLayout?.setOnClickListener(clickListener)
        // Starts the animations that the fight info observer queued before playFight.
        linkedAnimControl.start()
    }


    /**
     * Stops with a toast when the network is down, and silently when defendId is null; otherwise
     * it hands arenaFiGhtCheck and callback to arenaViewModel.fight.
     */
    private fun requestFight(defendId: String?, freeChallenge: Boolean, fightId: String?, month: String?, callback: RequestUICallback) {
        if (!HttpUtilsLite.isNetworkAvailable(context)) {
            ToastUtils.showRes(context, com.qihoo.qchat.R.string.network_disabled)
            return
        }
        arenaViewModel?.fight(defendId ?: return, freeChallenge, fightId, month, arenaFiGhtCheck, callback)
    }

    /**
     * The observers are registered here with the fragment as owner, so they stay registered across
     * view recreation and update the retained views; the first prepare request is sent from
     * onViewCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Argument keys are defendId, revenge, fightId and month; a missing string stays null
            // and a missing revenge flag reads as false.
            defendId = it.getString("defendId")
            isRevenge = it.getBoolean("revenge")
            fightId = it.getString("fightId")
            month = it.getString("month")
        }
        // 局内ViewModel共享
        virtualViewModel = ViewModelProviders.of(requireActivity()).get(MyVirtualViewModel::class.java)
        // PK逻辑ViewModel
        arenaViewModel = ViewModelProviders.of(this).get(ArenaViewModel::class.java)

        // 准备阶段信息
        arenaViewModel?.getPrepareInfo()?.observe(this, object : Observer<ArenaPrepareInfo?> {
            // A null info only hides the loader; showing the error view is left to
            // prepareUICallback.
            override fun onChanged(info: ArenaPrepareInfo?) {
                loadingView?.visibility = View.GONE
                info?.let {
                    scrollView?.visibility = View.VISIBLE
                    scrollView?.setScrollEnable(true)
                    scrollView?.scrollTo(0, 0)
                    // Restores the 3D view that onDestroyView made transparent.
                    virtualTexture?.setAlpha(1f)
                    arenaVirtual.setCallback(prepareEffectAnimCallback)
                    arenaVirtual.showPrepare(it.toVirtualPKInfo(), 1000)
                    val effect = it.effect
                    effect?.let {
                        it.android?.let {
                            effectPlayView?.visibility = View.VISIBLE
                            effectPlayView?.setLoop(true)
                            effectPlayView?.play(it.url, it.md5, 1, it.width, it.height)
                        }
                    }
                    skipImage?.visibility = View.INVISIBLE
                    failHintView?.visibility = View.GONE
                    startText?.visibility = View.GONE
                    winImage?.visibility = View.VISIBLE
                    fightButtonLayout?.visibility = View.VISIBLE
                    it.buttonEffect?.let {
                        it.android?.let {
                            buttonEffectPlay?.play(it.url, it.md5, 0, it.width, it.height)
                        }
                    }
                    it.defend?.let {
                        bindPersonInfo(it)
                    }
                    it.challenge?.let {
                        bindPersonInfo(it)
                    }
                    // 费用为负时直接进入PK状态并返回
                    if (it.payAmount < 0L) {
                        // Examples: a payAmount of -1 switches the shared state to PKING and
                        // leaves the screen, 0 shows the free start label, and 50 shows 50豆/次.
                        virtualViewModel?.updateArenaState(ArenaState.ARENA_PK_PKING)
                        activity?.onBackPressed()
                    } else if (it.payAmount == 0L) {
                        payText?.text = "开始挑战"
                    } else {
                        payText?.text = "${it.payAmount}豆/次"
                    }
                }
            }
        })

        // 战斗信息
        arenaViewModel?.getFightInfo()?.observe(this, object : Observer<ArenaFightInfo> {
            // Each fight result moves the shared state to PKING, stops the prepare effects, fills
            // the person views from endInfo, queues their entry animations and then plays the
            // fight. Without endInfo nothing is queued and playFight receives winStatus true.
            override fun onChanged(info: ArenaFightInfo) {
                // 切换到PK中状态
                virtualViewModel?.updateArenaState(ArenaState.ARENA_PK_PKING)
                winImage?.visibility = View.INVISIBLE
                fightButtonLayout?.visibility = View.INVISIBLE
                // 停止按钮动画及特效动画
                buttonEffectPlay?.stop()
                effectPlayView?.stop()
                effectPlayView?.visibility = View.GONE
                info.toastMsg?.let {
                    ToastUtils.showMessage(context, it, false)
                }
                info.endInfo?.let {
                    // The mirror view takes the challenger's begin and end score and rank plus
                    // winStatus; the normal view takes the defender's values with winStatus
                    // inverted.
                    mirrorPersonView?.run {
                        inRank = it.inRank
                        challenging = it.winStatus
                        showScore(true, R.drawable.btj, "积分", it.challengeBeginScore, it.challengeEndScore)
                        showRank(true, R.drawable.btk, "排名", it.challengeBeginIndex, it.challengeEndIndex)
                    }
                    normalPersonView?.run {
                        challenging = !it.winStatus
                        showScore(false, R.drawable.btj, "积分", it.defendBeginScore, it.defendEndScore)
                        showRank(false, R.drawable.btk, "排名", it.defendBeginIndex, it.defendEndIndex)
                    }
                    // 入场动画
                    mirrorPersonView?.scoreView?.let {
                        animateInView(it, Resource.dpToPx(10f), 0)
                    }
                    normalPersonView?.scoreView?.let {
                        animateInView(it, Resource.dpToPx(10f), animDuration)
                    }
                    mirrorPersonView?.rankView?.let {
                        animateInView(it, Resource.dpToPx(10f), 0)
                    }
                    normalPersonView?.rankView?.let {
                        animateInView(it, Resource.dpToPx(10f), animDuration)
                    }
                    failHintView?.apply { failHints = it.titleList; updateVisibility() }
                    // The fail hints animate in only when titleList is neither null nor empty.
                    if (it.titleList?.isEmpty() == false) {
                        failHintView?.let {
                            animateInView(it, Resource.dpToPx(10f), animDuration)
                        }
                    }
                    rankList?.let {
                        animateInView(it, Resource.dpToPx(10f), animDuration)
                    }
                    startText?.let {
                        animateInView(it, Resource.dpToPx(10f), 0)
                    }
                    // The win effect image is prefetched before both win views play, and the
                    // normal side receives the inverted winStatus.
                    it.winEffect?.let { winEffect ->
                        val service = FrescoImageLoader.getInstance()
                        service.prefetchImage(winEffect, context)
                        mirrorWinAnim?.apply { setWinInfo(it.winStatus, winEffect); play(winAnimListener) }
                        normalWinAnim?.apply { setWinInfo(!it.winStatus, winEffect); play(winAnimListener) }
                    }
                }
                // 设置最终回合数
                arenaVirtual.setMaxRound(info.maxRound)
                // 开始播放战斗动画
                arenaVirtual.playFight(info.virtualPKInfo, 1000, info.endInfo?.winStatus
                        ?: true, effectAnimCallback)
            }
        })
    }

    /**
     * The layout is inflated only on the first call; later calls return the same rootView, which
     * is why onViewCreated guards the list setup with null checks.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.aqe, container, false)
        }
        rootView?.apply {
            ViewCompat.requestApplyInsets(this)
        }
        return rootView
    }

    /**
     * arenaVirtual is released only when the fragment itself goes away; view teardown just resets
     * its effects because the view may be created again.
     */
    override fun onDestroy() {
        super.onDestroy()
        arenaVirtual.release()
    }

    /**
     * Marks the shared state as destroyed and returns each view to its state before prepare,
     * because the same rootView is reused if the view is created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 改变ViewModel状态
        virtualViewModel?.updateArenaState(ArenaState.ARENA_PK_DESTORYED)
        // 停止动画
        arenaVirtual.resetEffects()
        // 清理数据
        roundDescripeAdapter.clear()
        rankAdapter.clear()
        descriptionList?.stopAutoScroll()
        // 重置Ui状态
        virtualTexture?.setAlpha(0F)
        scrollView?.visibility = View.INVISIBLE
        skipImage?.visibility = View.INVISIBLE
        effectPlayView?.stop()
        effectPlayView?.visibility = View.INVISIBLE
        fightButtonLayout?.visibility = View.INVISIBLE
        buttonEffectPlay?.stop()
        roundText?.visibility = View.INVISIBLE
        winImage?.visibility = View.INVISIBLE
        failHintView?.visibility = View.GONE
        rankList?.visibility = View.GONE
        startText?.visibility = View.GONE
        shareImage?.visibility = View.INVISIBLE
        effectImage?.visibility = View.GONE
        mirrorWinAnim?.visibility = View.GONE
        normalWinAnim?.visibility = View.GONE
    }

    /**
     * Binds the views and listeners and sizes the 3D view, then marks the state CREATED and
     * requests prepare info. The loader stays visible until the prepare observer or
     * prepareUICallback hides it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView?.setOnClickListener(clickListener)
        scrollView = view.findViewById(R.id.hy)
        startLayout = view.findViewById(R.id.h0)
        // startLayout stays untappable until resetArenaUi attaches the listener.
        startLayout?.setOnClickListener(null)
        captureView = view.findViewById(R.id.gz)
        val textureView = view.findViewById<ArenaVirtualTextureView>(R.id.i3)
        // 根据屏幕宽度适配TextureView
        textureView.apply {
            // The height keeps a 360:272 ratio to the screen width; for example, 1080 px wide
            // gives 1080 * 272 / 360 = 816 px with integer division.
            this.layoutParams.width = DisplayUtils.getScreenWidth()
            this.layoutParams.height = this.layoutParams.width * 272 / 360
            // initialize() runs before the view is handed to arenaVirtual.
            this.initialize()
        }.let {
            virtualTexture = it
            arenaVirtual.setTextureView(it)
        }
        arenaVirtual.setCallback(prepareEffectAnimCallback)
        effectPlayView = view.findViewById(R.id.i5)
        mirrorPersonView = view.findViewById(R.id.hd)
        normalPersonView = view.findViewById(R.id.hq)
        mirrorWinAnim = view.findViewById(R.id.he)
        normalWinAnim = view.findViewById(R.id.hr)
        effectImage = view.findViewById(R.id.h1)
        fightButtonLayout = view.findViewById(R.id.h7)
        fightButtonLayout?.setOnClickListener(clickListener)
        payText = view.findViewById(R.id.h6)
        buttonEffectPlay = view.findViewById(R.id.h9)
        winImage = view.findViewById(R.id.ho)
        roundText = view.findViewById<TextView>(R.id.gy).apply {
            ViewCompat.setOnApplyWindowInsetsListener(this, MarginWindowInsets(Resource.dpToPxInt(15)))
        }
        // The null checks keep the adapter and decoration from being added a second time when the
        // retained rootView passes through onViewCreated again.
        if (descriptionList == null) {
            view.findViewById<AutoScrollRecyclerView>(R.id.hm).apply {
                this.setAdapter(roundDescripeAdapter)
                addItemDecoration(marginDecoration)
            }.let {
                descriptionList = it
            }
        }
        if (rankList == null) {
            view.findViewById<RecyclerView>(R.id.ht).apply {
                this.setNestedScrollingEnabled(false)
                layoutManager = LinearLayoutManager(context)
                // The qualified this picks the fragment's adapter inside the RecyclerView apply
                // block.
                this.adapter = this@ArenaPKFragment.rankAdapter
                addItemDecoration(marginDecoration)
            }.let {
                rankList = it
            }
        }
        failHintView = view.findViewById(R.id.h3)
        failHintView?.listener = failHintListener
        startText = view.findViewById<TextView?>(R.id.hh).apply {
            this?.setOnClickListener(clickListener)
        }
        skipImage = view.findViewById<ImageView?>(R.id.hc).apply {
            this?.setOnClickListener(clickListener)
        }
        shareImage = view.findViewById<ImageView>(R.id.hz).apply {
            this.setOnClickListener(clickListener)
            ViewCompat.setOnApplyWindowInsetsListener(this, MarginWindowInsets(Resource.dpToPxInt(15)))
        }


        // 加载中显示页
        loadingView = view.findViewById<ViewLoading>(R.id.hg).apply {
            this.setBackgroundColor(Color.TRANSPARENT)
            visibility = View.VISIBLE
        }
        // 错误显示页
        errorView = view.findViewById<ViewError>(R.id.h2).apply {
            this.setBackgroundColor(Color.TRANSPARENT)
            visibility = View.GONE
            // Retry repeats the prepare request with the same defendId and isRevenge, and does
            // nothing while defendId is null.
            retryView.setOnClickListener {
                defendId?.let { id ->
                    arenaViewModel?.prepare(id, isRevenge, prepareUICallback)
                }
            }
        }
        // 准备阶段界面初始化
        virtualViewModel?.updateArenaState(ArenaState.ARENA_PK_CREATED)
        val id = defendId
        id?.let {
            // 请求准备阶段信息
            arenaViewModel?.prepare(it, isRevenge, prepareUICallback)
        }
        // 二维码视图初始化
        QRCodeUtil.getInstance().initView(view.findViewById<ViewStub>(R.id.cys))
    }

    companion object {
        /**
         * Log tag used for every message from this fragment.
         */
        private const val TAG = "virtualarena"
    }

    // 准备请求
    private val prepareUICallback = RequestUICallback({
        // The first lambda shows the loader and hides the error view. The second hides the loader
        // and, on failure, shows the error view and toasts the message if there is one.
        loadingView?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
    }, { success, message ->
        loadingView?.visibility = View.GONE
        if (!success) {
            errorView?.visibility = View.VISIBLE
            message?.let {
                ToastUtils.showText(context, it)
            }
        }
    })

    // 战斗请求
    private val fightUICallback = RequestUICallback({
        // Disables the fight button for the request and enables it again afterwards, skipping both
        // while the activity is finishing. A failure toasts msg, or a generic request-failed
        // string when msg is null or empty. It is declared below its users but is only read from
        // click and dialog callbacks, after construction has finished.
        activity?.let {
            if (!it.isFinishing) {
                fightButtonLayout?.isEnabled = false
            }
        }
    }, { success, msg ->
        activity?.let {
            if (!it.isFinishing) {
                fightButtonLayout?.isEnabled = true
                if (!success) {
                    if (!msg.isNullOrEmpty()) {
                        ToastUtils.showMessage(context, msg, false)
                    } else {
                        ToastUtils.showMessage(context, AppEnvLite.getContext().resources.getString(com.qihoo.qchatkit.R.string.request_failed), false)
                    }
                }
            }
        }
    })
}
