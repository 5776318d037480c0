/*
 * Builds a random-expedition panel. It loads the invasion status, then shows one of three screens:
 * a gift picker with rewards and a price button, a scrolling feed of ongoing invasion messages, or
 * an end screen with a button to join the next expedition. loadInvadeInfo picks the start: an
 * active invasion goes through loadInvadeDetail, otherwise the configs are bound to three gift
 * item views. switchState toggles the three view groups and swaps the background video banner
 * through updateBanner and the fade animators. Network results are moved to the UI thread with
 * JobWorker, and chat events from the event bus append to the feed and can end the invasion.
 */
package com.bralefen.guard.dialog.holder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.ixvavan.kuaiya.R
import com.bralefen.detail.gift.GiftSendManager
import com.bralefen.guard.dialog.ExpeditionListListener
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.guard.dialog.yuanzheng.AwardItemDecoration
import com.bralefen.guard.dialog.yuanzheng.OnGongItemData
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionAwardAdapter
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionConfig
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionGiftInfo
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionGiftItemView
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionOnGongDescAdapter
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionOnGongParams
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionOnGongUseCase
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionRewardInfo
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionUseCase
import com.bralefen.guard.dialog.yuanzheng.bean.RandomExpeditionChatMessage
import com.bralefen.guard.dialog.yuanzheng.notice.RandomExpeditionNoticeView
import com.bralefen.guard.view.ArenaAwardDetailView
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.resources.popup.ALIGN
import com.bralefen.resources.popup.HJViewPopup
import com.bralefen.resources.popup.Position
import com.bralefen.resources.popup.TooltipView
import com.bralefen.resources.utils.Resource
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JobWorker
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.views.RenderTextureView
import com.bralefen.video_render.widget.H264Widget
import com.bralefen.views.AutoScrollRecyclerView
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading
import com.bralefen.views.recyclerview.CustomMarginItemDecoration
import com.bralefen.wallet.WalletManager
import com.prinono.zego.NobleInvisibleHelper

import java.util.LinkedList

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * The view has no Context-plus-AttributeSet constructor, so it can only be created in code, not
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
class RandomExpeditionView(
    context: Context,
    private var authorId: String?,
    private var userId: String?,
    private var randomType: Int,
) : ConstraintLayout(context), View.OnClickListener {

    /**
     * Created on first use by loadBackground or bindConfig.
     */
    private var imageLoader: FrescoImageLoader? = null
    /**
     * Both animators are kept so that a new fade can cancel the previous one and detaching can
     * stop them.
     */
    private var fadeOutAnimator: ViewPropertyAnimator? = null
    private var fadeInAnimator: ViewPropertyAnimator? = null
    private var dismissListener: ExpeditionListListener? = null
    /**
     * The video currently added to the render engine. When it is non-null, updateBanner fades the
     * old video out before fading the new one in, instead of fading in directly.
     */
    private var videoWidget: H264Widget? = null
    /**
     * Banner urls from the invade info response. bannerRight plays in the info and ongoing states;
     * bannerLeft plays in the end state.
     */
    private var bannerLeft: String? = null
    private var bannerRight: String? = null
    /**
     * Url of the banner last started; updateBanner skips a request for the same url.
     */
    private var currentUrl: String? = null

    /**
     * Last gift tooltip shown. It is dismissed before a new one opens and when a payment response
     * carries data.
     */
    private var tooltip: TooltipView? = null
    /**
     * Set by bindConfig; purchaseGift and the gift taps depend on it, so it must be bound before
     * the price button can trigger a purchase.
     */
    private lateinit var currentConfig: RandomExpeditionConfig
    /**
     * Target count of the invasion, used as the second value of the progress text. It is set from
     * the bought config or the detail response and read by the chat event handler.
     */
    private var invadeNum = 0

    private val giftSendManager = GiftSendManager()
    /**
     * Gift views in the order init adds them, so index n here pairs with index n of the config
     * list.
     */
    private val giftItems = ArrayList<RandomExpeditionGiftItemView>()
    /**
     * Built from the constructor arguments; its configList is read after loadInvadeInfo succeeds
     * and by the gift taps.
     */
    private val useCase = RandomExpeditionUseCase(userId, authorId)
    /**
     * Sent as the page argument of every payment request.
     */
    private var pageIndex = 1
    private val onGongDescAdapter = RandomExpeditionOnGongDescAdapter()
    private val marginDecoration = CustomMarginItemDecoration(Resource.dpToPx(15), Resource.dpToPx(8), Resource.dpToPx(15), 0)
    private val onGongUseCase = RandomExpeditionOnGongUseCase()

    private var loadingView: ViewLoading? = null
    private var errorView: ViewError? = null

    private val backgroundView: RenderTextureView
    private val contentLayout: ConstraintLayout
    private val stateImage: SimpleDraweeView
    private val stateText: TextView
    private val rewardBgImage: ImageView
    private val rewardList: RecyclerView
    private val awardAdapter: RandomExpeditionAwardAdapter
    private val firstGiftItem: RandomExpeditionGiftItemView
    private val secondGiftItem: RandomExpeditionGiftItemView
    private val thirdGiftItem: RandomExpeditionGiftItemView
    private val priceText: TextView
    private val ruleText: TextView
    private var awardDetailView: ArenaAwardDetailView? = null
    private var scrollList: AutoScrollRecyclerView? = null
    private val nextExpeditionText: TextView
    private val nextSpace: Space
    private var noticeView: RandomExpeditionNoticeView? = null

    init {
        // The check avoids the exception EventBus throws when the same subscriber registers twice.
        if (!EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.register(this)
        }
        LayoutInflater.from(context).inflate(R.layout.r_, this, true)

        loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view)
        loadingView?.setBackgroundColor(Color.TRANSPARENT)
        errorView = findViewById(com.qihoo.qchatkit.R.id.error_view)
        errorView?.setBackgroundResource(R.drawable.bf)

        backgroundView = findViewById(R.id.cza)

        // Content starts hidden until showContent reveals it after data arrives. Tapping the
        // content area closes the award detail popup.
        contentLayout = findViewById<ConstraintLayout>(R.id.a5r).apply {
            visibility = View.INVISIBLE
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    awardDetailView?.visibility = View.GONE
                }
            })
        }

        // showLoading touches contentLayout, so it can only run after that assignment above.
        showLoading()

        stateImage = findViewById(R.id.bij)
        stateText = findViewById(R.id.ed9)
        rewardBgImage = findViewById(R.id.bii)

        awardAdapter = RandomExpeditionAwardAdapter(context).apply {
            setOnItemClickListener(object : RandomExpeditionAwardAdapter.OnItemClickListener {
                override fun onItemClick(awardInfo: RandomExpeditionRewardInfo) {
                    showAwardDetail(awardInfo)
                }
            })
        }

        rewardList = findViewById<RecyclerView>(R.id.d_w).apply {
            // Returning false leaves the event to the RecyclerView so it still scrolls; only a
            // finger lift hides the award detail.
            setOnTouchListener { view, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP && view is RecyclerView) {
                    awardDetailView?.visibility = View.GONE
                }
                return@setOnTouchListener false
            }
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = awardAdapter
            addItemDecoration(AwardItemDecoration())
        }


        giftItems.clear()

        // Each gift view is added to giftItems as it is found, giving the order first, second,
        // third.
        firstGiftItem = findViewById<RandomExpeditionGiftItemView>(R.id.eum).also {
            giftItems.add(it)
        }
        secondGiftItem = findViewById<RandomExpeditionGiftItemView>(R.id.eun).also {
            giftItems.add(it)
        }
        thirdGiftItem = findViewById<RandomExpeditionGiftItemView>(R.id.euo).also {
            giftItems.add(it)
        }

        // A tap on the price starts the purchase flow in onClick.
        priceText = findViewById<TextView>(R.id.e2q).apply {
            setOnClickListener(this@RandomExpeditionView)
        }

        ruleText = findViewById<TextView>(R.id.ed_).apply {
            val string = StringUtils.getString(R.string.cw8)
            val stringSpan = SpannableString(string)
            // The clickable range is fixed at character offsets 20 to 24 of the string resource,
            // so that text must be at least 24 characters long or setSpan throws. A tap refreshes
            // through the dismiss listener and hides the award detail.
            stringSpan.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    dismissListener?.onRefresh()
                    awardDetailView?.visibility = View.GONE
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = true
                }
            }, 20, 24, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            text = stringSpan
            // 设置后 ClickableSpan 才能响应点击
            movementMethod = LinkMovementMethod.getInstance()
        }

        // Tapping the detail popup itself closes it.
        awardDetailView = findViewById<ArenaAwardDetailView>(R.id.ace).apply {
            setOnClickListener(object : OnClickListener {
                override fun onClick(view: View?) {
                    awardDetailView?.visibility = View.GONE
                }
            })
        }

        // Feed of invasion messages. Items come from the detail response, payment responses and
        // chat events.
        scrollList = findViewById<AutoScrollRecyclerView>(R.id.czb).apply {
            adapter = onGongDescAdapter
            addItemDecoration(marginDecoration)
        }

        nextExpeditionText = findViewById<TextView>(R.id.czc).apply {
            setOnClickListener(this@RandomExpeditionView)
        }
        nextSpace = findViewById(R.id.dl0)

        noticeView = findViewById(R.id.czd)


        // Both requests start at construction, before setDismissListener can attach a listener.
        loadInvadeInfo()
        loadNotice()

    }


    /**
     * 参与攻打
     */
    private fun joinInvade() {
        // Failures are ignored and the view stays as it is. On success the feed is cleared, the
        // ongoing state is shown and the full status is reloaded. authorId must be non-null or the
        // !! throws.
        VirtualGuardNet.requestAuthorInfo(authorId!!, object : JsonRequestListener {
            override fun onFailure(
                error: HttpError?,
                errno: Int,
                msg: String?,
                obj: JSONObject?,
            ) {

            }

            override fun onResponse(json: JSONObject?) {
                if (json != null) {
                    val data = json.optJSONObject("data")
                    if (data?.optBoolean("isSuccess") == true) {
                        onGongDescAdapter.clear()
                        switchState(RandomExpeditionState.INVADE_ONGOING)
                        scrollList?.resetAutoScroll()
                        loadInvadeInfo()
                    }
                }
            }
        })
    }

    /**
     * INVISIBLE keeps the gift area's space in the layout, unlike setNextExpeditionVisible, which
     * uses GONE and collapses its views.
     */
    private fun setRewardVisible(state: Boolean) {
        val visibility = if (state) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        rewardBgImage.visibility = visibility

        rewardList.visibility = visibility

        firstGiftItem.visibility = visibility
        secondGiftItem.visibility = visibility
        thirdGiftItem.visibility = visibility

        priceText.visibility = visibility
        priceText.visibility = visibility

        ruleText.visibility = visibility

    }

    private fun setNextExpeditionVisible(state: Boolean) {
        val visibility = if (state) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // scrollList is also set by setScrollVisible, so within switchState the later call decides
        // its visibility.
        scrollList?.visibility = visibility

        nextExpeditionText.visibility = visibility

        nextSpace.visibility = visibility
    }

    private fun setScrollVisible(state: Boolean) {
        val visibility = if (state) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        scrollList?.visibility = visibility

    }


    /**
     * 购买礼物
     */
    private fun purchaseGift() {
        // If the config price is 100 and the wallet balance is 80, the no-balance dialog opens and
        // no request is sent.
        val userPrice = currentConfig.price
        val totalValue = WalletManager.getBalance(UserUtilsLite.getUid())
        if (userPrice > totalValue) {
            giftSendManager.showNoEnoughBalanceDialog(context)
            return
        }
        VirtualGuardNet.requestPayment(currentConfig.giftId, currentConfig.price, authorId!!, pageIndex, randomType, object : JsonRequestListener {
            // The server's message is shown when present, otherwise a fixed failure text.
            override fun onFailure(error: HttpError?, errno: Int, msg: String?, obj: JSONObject?) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(context, msg)
                } else {
                    ToastUtils.showToast(context, "支付失败")
                }
            }

            override fun onResponse(json: JSONObject?) {
                if (json == null) {
                    ToastUtils.showToast(context, "支付失败")
                    return
                }

                // Any non-null response counts as success. The view moves to the ongoing state,
                // and the progress text starts at 1 out of the config's invadeNum, for example 1
                // and 5 for a config with invadeNum 5.
                switchState(RandomExpeditionState.INVADE_ONGOING)
                loadBackground(com.qihoo.qchat.R.drawable.live_vrbattle_icon_title_gift2)
                invadeNum = currentConfig.invadeNum
                stateText.text = StringUtils.getString(R.string.cw6, 1, invadeNum)
                // The optional data object becomes a feed entry. Missing fields fall back to empty
                // text or 0 through optString and optInt.
                val data = json.optJSONObject("data")
                if (data != null) {
                    tooltip?.dismiss()
                    val time = data.optString("time") ?: ""
                    val message = data.optString("message") ?: ""
                    val level = data.optInt("level")
                    val obj = OnGongItemData(time, message, level)
                    scrollList?.let { onGongDescAdapter.addItem(obj, it) }
                }

            }

        })
    }

    /**
     * Each caller passes exactly one true flag, matching the tapped item.
     */
    private fun setGiftSelected(isGift1: Boolean, isGift2: Boolean, isGift3: Boolean) {
        firstGiftItem.isSelected = isGift1
        secondGiftItem.isSelected = isGift2
        thirdGiftItem.isSelected = isGift3
    }

    /**
     * Loads a local drawable into the title image through a Fresco drawable uri.
     */
    private fun loadBackground(drawableRes: Int) {
        if (imageLoader == null) {
            imageLoader = FrescoImageLoader.getInstance()
        }
        imageLoader?.loadImage(stateImage, FrescoImageLoader.getDrawableUri(drawableRes), "other")
    }

    /**
     * Each state shows one group: the gifts and rewards, the message feed, or the next-expedition
     * button. It also sets the matching title drawable and banner; any other state value changes
     * nothing.
     */
    private fun switchState(nextState: RandomExpeditionState) {
        when (nextState) {
            RandomExpeditionState.INVADE_INFO -> {
                setScrollVisible(false)
                setNextExpeditionVisible(false)
                setRewardVisible(true)
                loadBackground(com.qihoo.qchat.R.drawable.live_vrbattle_icon_title_gift1)
                updateBanner(bannerRight)
            }

            RandomExpeditionState.INVADE_ONGOING -> {
                setRewardVisible(false)
                setNextExpeditionVisible(false)
                setScrollVisible(true)
                loadBackground(com.qihoo.qchat.R.drawable.live_vrbattle_icon_title_gift2)
                updateBanner(bannerRight)
            }

            RandomExpeditionState.INVADE_END -> {
                setRewardVisible(false)
                setScrollVisible(false)
                setNextExpeditionVisible(true)
                loadBackground(com.qihoo.qchat.R.drawable.live_vrbattle_icon_title_gift3)
                updateBanner(bannerLeft)
            }

            else -> {}
        }

    }

    /**
     * The target fades to alpha 0 over time ms. When the fade ends, the old widget is removed and
     * the new url fades in.
     */
    private fun fadeOutThenPlay(target: View?, time: Long, url: String, screenSurface: TargetScreenSurface) {
        fadeOutAnimator?.cancel()
        fadeOutAnimator = target?.animate()?.alpha(0f)?.setDuration(time)?.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                VideoRenderEngine.removeWidget(videoWidget, true)
                videoWidget = null
                fadeInVideo(target, url, screenSurface)
            }
        })
    }

    private fun fadeInVideo(target: View?, url: String, screenSurface: TargetScreenSurface) {
        fadeInAnimator?.cancel()
        // alphaBy adds 1 to the current alpha, so a view at 0 ends fully opaque after 2000 ms. The
        // widget is added when the fade starts and fills the whole target surface in CLIP mode.
        fadeInAnimator = target?.animate()?.alphaBy(1f)?.setDuration(2000)?.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                val widget = H264Widget(url)
                val displayRect = Rect(0, 0, screenSurface.width, screenSurface.height)
                VideoRenderEngine.addWidget(widget, screenSurface, displayRect, DisplayMode.CLIP)
                videoWidget = widget
            }
        })
    }

    private fun showGiftTooltip(item: RandomExpeditionGiftItemView) {
        tooltip?.dismiss()
        // The popup is built in a posted runnable, after the current UI-thread message. It
        // dismisses itself after 5000 ms and is kept in tooltip so later calls can dismiss it.
        item.post(object : Runnable {
            override fun run() {
                val popup = HJViewPopup.create(item)
                popup.setText(item.giftInfo?.description)
                popup.setBackgroundColor(resources.getColor(com.qihoo.qchat.R.color.color_gray_cc424654))
                popup.setShowDelay(0)
                popup.setAlign(ALIGN.CENTER)
                popup.setAutoDismiss(true, 5000)
                popup.setPosition(Position.TOP)
                popup.setMaxWidth(DisplayUtils.getScreenWidth())
                popup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                tooltip = popup.show(this@RandomExpeditionView, false)
            }
        })
    }

    private fun showContent() {
        // showContent, showLoading and showError each leave exactly one of the content, loading
        // and error views visible.
        contentLayout.visibility = View.VISIBLE
        loadingView?.visibility = View.INVISIBLE
        errorView?.visibility = View.INVISIBLE
    }

    /**
     * The result arrives off the UI thread, so views are changed inside submitOnUiThread. A
     * failure shows the error view.
     */
    private fun loadInvadeDetail() {
        val params = RandomExpeditionOnGongParams(authorId!!)
        showLoading()
        // Messages are added to whatever the feed already holds. For example, currentNum 3 and
        // invadeNum 10 format the progress text with 3 and 10, and 10 is kept for later chat
        // events.
        onGongUseCase.execute(params) { either ->
            either.fold({
                JobWorker.submitOnUiThread(object : JobWorker.Task<Any?>() {
                    override fun onComplete(t: Any?) {
                        showError()
                    }
                })
            }) { data ->
                JobWorker.submitOnUiThread(object : JobWorker.Task<Any?>() {
                    override fun onComplete(t: Any?) {
                        showContent()
                        data.onGongingMessageList.forEach {
                            // A null time or message becomes empty text.
                            val obj = OnGongItemData(it.time ?: "", it.message ?: "", it.level)
                            scrollList?.let { onGongDescAdapter.addItem(obj, it) }
                        }

                        if (!data.endInvade) {
                            switchState(RandomExpeditionState.INVADE_ONGOING)
                        } else {
                            switchState(RandomExpeditionState.INVADE_END)
                        }
                        stateText.text = StringUtils.getString(R.string.cw6, data.currentNum, data.invadeNum)
                        invadeNum = data.invadeNum
                        showContent()
                    }

                })
            }
        }

    }

    private fun showLoading() {
        contentLayout.visibility = View.INVISIBLE
        loadingView?.visibility = View.VISIBLE
        errorView?.visibility = View.INVISIBLE
    }

    private fun showError() {
        contentLayout.visibility = View.INVISIBLE
        loadingView?.visibility = View.INVISIBLE
        errorView?.visibility = View.VISIBLE
    }

    /**
     * 加载公告
     */
    fun loadNotice() {
        // Failures are ignored. Only non-empty strings are kept, and the notice list is replaced
        // only when at least one remains, so an empty response keeps the earlier notices.
        val listener = object : JsonRequestListener {
            override fun onFailure(
                error: HttpError?,
                errno: Int,
                msg: String?,
                obj: JSONObject?,
            ) {

            }

            override fun onResponse(json: JSONObject?) {
                if (json != null) {
                    val jsonArray = json.optJSONArray("data")
                    val data = LinkedList<String>()
                    if (jsonArray != null) {
                        for (i in 0 until jsonArray.length()) {
                            val temp = jsonArray.optString(i)
                            if (!TextUtils.isEmpty(temp)) {
                                data.add(temp)
                            }
                        }
                    }
                    if (data.isNotEmpty()) {
                        noticeView?.setNoticeList(data)
                    }
                }
            }
        }
        VirtualGuardNet.requestPkRules(listener)
    }

    fun bindConfig(config: RandomExpeditionConfig) {
        // Rewards are replaced only when the new list is non-empty, so a config without rewards
        // leaves the previous gift's rewards on screen. The progress text is cleared and the
        // reward list scrolls back to its start.
        currentConfig = config
        rewardList.scrollToPosition(0)
        if (imageLoader == null) {
            imageLoader = FrescoImageLoader.getInstance()
        }
        imageLoader?.loadImage(stateImage, config.titleImageUrl, "other")
        stateText.text = ""
        priceText.text = StringUtils.getString(R.string.cw5, config.price.toString(), config.priceUnit)
        if (config.rewardList.size > 0) {
            awardAdapter.setData(config.rewardList)
        }
    }

    fun bindConfigList(randomExpeditionConfigList: List<RandomExpeditionConfig>) {
        // take caps the binding at the gift view count: with five configs, only the first three
        // are bound. The first item is bound as selected and gets the tooltip.
        randomExpeditionConfigList.take(giftItems.size).forEachIndexed { index, config ->
            val data = RandomExpeditionGiftInfo(config.iconUrl, config.description, config.price.toString(), config.giftName)
            if (index == 0) {
                giftItems[index].bindData(data, true)
                showGiftTooltip(firstGiftItem)
            } else {
                giftItems[index].bindData(data, false)
            }
        }
        // Index 0 is read without a check, so an empty list throws here; the loop above only
        // binds as many configs as there are gift views.
        bindConfig(randomExpeditionConfigList[0])
        // Click listeners are set only here, so the gift items do nothing before configs are
        // bound.
        firstGiftItem.setOnClickListener(this)
        secondGiftItem.setOnClickListener(this)
        thirdGiftItem.setOnClickListener(this)
    }

    fun setDismissListener(dismissListener: ExpeditionListListener) {
        this.dismissListener = dismissListener
    }

    /**
     * Shows loading until the result is in. An ongoing invasion goes on to loadInvadeDetail, which
     * keeps the loading view; otherwise the gift configs are bound and the info state is shown. A
     * failure, or an empty config list, shows the error view.
     */
    fun loadInvadeInfo() {
        showLoading()
        useCase.execute(null) { either ->
            either.fold({
                JobWorker.submitOnUiThread(object : JobWorker.Task<Any?>() {
                    override fun onComplete(t: Any?) {
                        showError()
                    }
                })
            }, {
                JobWorker.submitOnUiThread(object : JobWorker.Task<Any?>() {
                    override fun onComplete(t: Any?) {
                        // Banners are stored before any state switch because switchState reads
                        // them. A null banner becomes an empty string, which updateBanner ignores.
                        bannerLeft = it.invadeBannerLeft ?: ""
                        bannerRight = it.invadeBannerRight ?: ""
                        if (it.invade) {
                            loadInvadeDetail()
                        } else if (useCase.configList.isEmpty()) {
                            showError()
                        } else {
                            bindConfigList(useCase.configList)
                            switchState(RandomExpeditionState.INVADE_INFO)
                            showContent()
                        }
                    }
                })
            }
            )
        }
    }

    /**
     * Shows the tapped reward's icon, name and description. Taps on the content, the popup itself,
     * the reward list and the clickable views hide it again.
     */
    fun showAwardDetail(awardInfo: RandomExpeditionRewardInfo) {
        awardDetailView?.setAwardInfo(awardInfo.iconUrl, awardInfo.name, awardInfo.description)
        awardDetailView?.visibility = View.VISIBLE
    }

    fun updateBanner(url: String?) {
        // This runs when no banner has started yet or the url differs. A null or empty url changes
        // nothing. With currentUrl "a", a request for "a" is skipped; for "b" with a widget
        // playing, the view fades out over 2000 ms, then fades in "b". currentUrl updates at once,
        // before the fades finish.
        if (TextUtils.isEmpty(currentUrl) || !TextUtils.equals(currentUrl, url)) {
            if (url != null && !TextUtils.isEmpty(url)) {
                val displaySurface = backgroundView.targetSurface
                if (videoWidget != null) {
                    fadeOutThenPlay(backgroundView, 2000, url, displaySurface)
                } else {
                    backgroundView.alpha = 0f
                    fadeInVideo(backgroundView, url, displaySurface)
                }
                this.currentUrl = url
            }
        }
    }

    override fun onClick(v: View?) {
        // Every click first hides the award detail. A gift tap selects its view and rebinds to the
        // config at the same index (0, 1 or 2), so the list must hold an entry at that index.
        awardDetailView?.visibility = View.GONE
        when (v?.id) {
            R.id.eum -> {
                setGiftSelected(true, false, false)
                currentConfig = useCase.configList[0]
                bindConfig(currentConfig)
                showGiftTooltip(firstGiftItem)

            }

            R.id.eun -> {
                setGiftSelected(false, true, false)
                currentConfig = useCase.configList[1]
                bindConfig(currentConfig)
                showGiftTooltip(secondGiftItem)
            }

            R.id.euo -> {
                setGiftSelected(false, false, true)
                currentConfig = useCase.configList[2]
                bindConfig(currentConfig)
                showGiftTooltip(thirdGiftItem)
            }

            R.id.czc -> {
                joinInvade()
            }

            R.id.e2q -> {
                // The purchase runs from onCancel and onSkip; onConfirm does nothing.
                NobleInvisibleHelper.getInstance().showInvisibleDialog(context, object : NobleInvisibleHelper.InvisibleDialogCallBack {
                    override fun onConfirm() {

                    }

                    override fun onCancel() {
                        purchaseGift()
                    }

                    override fun onSkip() {
                        purchaseGift()
                    }
                })
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Undoes the registration made in init, removes the video widget and stops the fades and
        // auto scroll once the view leaves the window.
        if (EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.unregister(this)
        }
        videoWidget?.let {
            VideoRenderEngine.removeWidget(it, true)
            videoWidget = null
        }
        fadeOutAnimator?.cancel()
        fadeInAnimator?.cancel()
        scrollList?.resetAutoScroll()
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, so views are changed directly. The
     * message's invadeNum is the current count paired with the stored target: 4 with a stored 10
     * formats 4 and 10. An ended invasion switches to the end screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(invadeMessage: RandomExpeditionChatMessage) {
        val obj = OnGongItemData(invadeMessage.time ?: "", invadeMessage.message ?: "", invadeMessage.level)
        scrollList?.let {
            // The item is added with no list argument, and the scroll is done separately by
            // scrollToEnd.
            onGongDescAdapter.addItem(obj, null)
            it.scrollToEnd(it)
        }
        stateText.text = StringUtils.getString(R.string.cw6, invadeMessage.invadeNum, invadeNum)
        if (invadeMessage.invadeEnd) {
            switchState(RandomExpeditionState.INVADE_END)
        }
    }
}
