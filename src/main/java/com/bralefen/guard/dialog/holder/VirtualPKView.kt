/*
 * Renders a PK panel for a guard dialog and sends the chosen gift as an invade request. The panel
 * holds a stat card for the current occupant, an avatar drawn from a frame sequence or a
 * screenshot, a progress bar, three gift slots and two payment tabs. The host calls bind first to
 * store the tab data and ids. It then pushes live changes through setEndTime, updateProgress and
 * updateVirtual, and may call initVirtualImage so the avatar starts once its surface exists. The
 * chosen gift and payment tab live in selectedGift and payType, which refreshGiftInfo and sendGift
 * both read, while a mystery send reports its stages 0, 1 or 2 to guardListener as it plays,
 * succeeds or fails.
 */
package com.bralefen.guard.dialog.holder

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.BounceInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.imageloader.FrescoImageLoader
import com.engine.logfile.LogManager
import com.engine.utils.JSONUtils
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bean.comment.PKActionItem
import com.bralefen.detail.gift.GiftSendManager
import com.bralefen.embroidered.views.VideoGiftPlayView
import com.bralefen.env.AppEnvLite
import com.bralefen.guard.dialog.enabled
import com.bralefen.guard.dialog.bean.AnimSource
import com.bralefen.guard.dialog.bean.PKAttr
import com.bralefen.guard.dialog.bean.PKGift
import com.bralefen.guard.dialog.bean.PKMessage
import com.bralefen.guard.dialog.bean.TabItem
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.guard.dialog.view.HaemalView
import com.bralefen.guard.dialog.view.PKAttrView
import com.bralefen.guard.dialog.view.PKGiftItemView
import com.bralefen.guard.model.VirtualPKConstant
import com.bralefen.h5.H5UrlConstants
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.ogre.OgreGuardPng
import com.bralefen.resources.popup.ALIGN
import com.bralefen.resources.popup.HJViewPopup
import com.bralefen.resources.popup.Position
import com.bralefen.resources.popup.TooltipView
import com.bralefen.resources.rollingtextview.RollingTextView
import com.bralefen.resources.rollingtextview.strategy.Direction
import com.bralefen.resources.rollingtextview.strategy.KeepCharDirectionStrategy
import com.bralefen.resources.textview.AlphaAnimTextView
import com.bralefen.resources.utils.Resource
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.SpannableStringUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.virtualimage.manager.VirtualConfig
import com.bralefen.virtualimage.view.OnSurfaceChangeListener
import com.bralefen.virtualimage.view.VirtualImageTextureView
import com.bralefen.wallet.WalletManager
import com.ixvavan.kuaiya.R
import com.prinono.zego.NobleInvisibleHelper
import com.qihoo.qchat.R as QChatR
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Root view of the panel. It inflates its own layout in the constructor and handles clicks on the
 * fight button, the rule link, both payment tabs and the three gift slots.
 */
@SuppressLint("ViewConstructor")
class VirtualPKView: ConstraintLayout, View.OnClickListener {

    /**
     * Holds one PKAttrView for a grid cell. The view is built in code, so no layout is inflated.
     */
    class AttrHolder(private val attrView: PKAttrView) : RecyclerView.ViewHolder(attrView) {
        /**
         * A null attr leaves the view as it was last bound. A null value is shown as an empty
         * string, and mystery goes to the view unchanged.
         */
        fun bindAttr(attr: PKAttr?, mystery: Boolean) {
            attr?.let {
                attrView.setAttr(it.desc, it.icon, it.value?: "", mystery)
            }
        }
    }

    /**
     * Feeds the two-column attribute grid from a list of PKAttr, with one mystery flag shared by
     * every row.
     */
    private class AttrAdapter(private val context: Context) : RecyclerView.Adapter<AttrHolder>() {

        private var attrs:List<PKAttr>? = null
        private var mystery:Boolean = false

        override fun getItemCount(): Int {
            return attrs?.size?:0
        }

        override fun onBindViewHolder(holder: AttrHolder, position: Int) {
            holder.bindAttr(attrs?.get(position), mystery)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttrHolder {
            return AttrHolder(PKAttrView(context))
        }

        fun setAttrs(list: List<PKAttr>?) {
            attrs = list
            notifyDataSetChanged()
        }

        /**
         * Setting the flag changes no rows by itself, because it is only read on the next bind.
         * Callers therefore set it before setAttrs, whose full refresh rebinds every row with the
         * new flag.
         */
        fun setMystery(m:Boolean) {
            mystery = m
        }
    }

    private val attrAdapter:AttrAdapter
    private val attrRecyclerView:RecyclerView
    private val videoAnimView:VideoGiftPlayView
    private val backgroundView:SimpleDraweeView
    private val infoView:ImageView
    private val showBgView:ImageView
    private val monsterTagView:VideoGiftPlayView
    private val screenshotView:SimpleDraweeView
    private val virtualShowView:VirtualImageTextureView
    private val haemalView:HaemalView
    private val countdownView:TextView
    private val nicknameView:AlphaAnimTextView
    private val emptyNameView:TextView
    private val powerView:AlphaAnimTextView
    private val levelView:RollingTextView
    private val emptyImageView:ImageView
    private val fightButton:LinearLayout
    private val doTitleView:TextView
    private val doSubtitleView:TextView
    private val haemalNameView:TextView
    private val progressView:TextView
    private val firstGiftItem:PKGiftItemView
    private val secondGiftItem:PKGiftItemView
    private val thirdGiftItem:PKGiftItemView
    private val douTab:TextView
    private val beiKeTab:TextView

    /**
     * Last gift tooltip, kept so that the next showGiftPopup can dismiss it before showing
     * another.
     */
    private var tooltipView: TooltipView? = null
    /**
     * When true, the fight button stays disabled, no gift is preselected and the gift slots get no
     * click listeners.
     */
    private var broadcasterSide:Boolean = false
    /**
     * Tab data from the last bind. applyTabItem later overwrites its giftGuide and its occupant
     * screenshot.
     */
    var tabItem: TabItem? = null
        private set
    var liveId: String? = null
        private set
    var authorId: String? = null
        private set
    /**
     * Compared with the current uid in sendGift to pick the 1 or 0 flag sent with the request.
     */
    private var ownerId: String? = null

    /**
     * Latest invade request, kept so it can be cancelled on detach.
     */
    private var requestTask:HttpTask? = null
    var guardListener: VirtualGuardListener? = null
    private var selectedGift:PKGift? = null
    /**
     * Holds 1 while the dou tab is selected, which is the starting state, and 64 after the beiKe
     * tab is tapped. Only 1 gets the local balance check in sendGift.
     */
    private var payType:Int = 1
    /**
     * Frame set and start time last handed to the surface. They are kept so the surface listener
     * from initVirtualImage can start playback once a surface exists.
     */
    private var virtualArray:VirtualImageTextureView.PngVirtualArray? = null;
    private var virtualTime:Long = 0
    /**
     * sourceDir of the last frame set or screenshot source. updateVirtual compares against it to
     * skip a fade and restart when the same source arrives again.
     */
    private var imageId:String? = null
    private val giftSendManager:GiftSendManager = GiftSendManager()
    /**
     * Filled in the constructor in slot order, so gift list index i binds to the i-th slot.
     */
    private val giftItemViews = ArrayList<PKGiftItemView>()
    private var animator:ValueAnimator? = null
    /**
     * Set once the surface listener has started the sequence and cleared whenever the surface is
     * released, so each new surface starts playback at most once.
     */
    private val virtualImageReady = AtomicBoolean(false)

    /**
     * Builds the view tree and all fixed styling. Data only arrives later through bind, so nothing
     * here reads a TabItem.
     */
    constructor(context:Context): super(context) {
        attrAdapter = AttrAdapter(context)
        LayoutInflater.from(context).inflate(R.layout.aq6, this, true)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        val root = this.findViewById<ConstraintLayout>(R.id.euw)
        // With enabled set, the inner root gets a fixed 495dp height and both payment tabs are
        // shown. Otherwise the inflated size is kept and both tabs are hidden.
        if (enabled) {
            val type2LayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dip2px(495f)
            )
            root.layoutParams = type2LayoutParams
        }
        this.videoAnimView = this.findViewById(R.id.evq)
        this.backgroundView = this.findViewById(R.id.eue)
        backgroundView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FOCUS_CROP
        // FOCUS_CROP with focus point (0.5, 0) keeps the horizontal centre and the top edge of the
        // background when it is cropped to fit.
        val pointF = PointF(0.5f, 0f)
        backgroundView.hierarchy.actualImageFocusPoint = pointF
        this.infoView = this.findViewById(R.id.eus)
        this.showBgView = this.findViewById(R.id.evy)
        this.monsterTagView = this.findViewById(R.id.euu)
        this.screenshotView = this.findViewById(R.id.eug)
        // Stays hidden until showDefVirtualImage finds a screenshot to load.
        screenshotView.visibility = View.GONE
        this.virtualShowView = this.findViewById(R.id.evx)
        this.attrRecyclerView = this.findViewById(R.id.eud)
        // Two columns, so the attributes fill rows of two.
        attrRecyclerView.layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        attrRecyclerView.adapter = attrAdapter
        this.haemalView = this.findViewById(R.id.eup)
        this.countdownView = this.findViewById(R.id.evp)
        countdownView.typeface = GlobalFunctionsLite.getCondBlackFont()
        this.nicknameView = this.findViewById(R.id.euv)
        // The animated text view has an outer and an inner TextView, and both get the same style.
        // That style is a 150dp max width, one line ending in an ellipsis, 13dp fake-bold text and
        // the same colour.
        val width = Resource.dp2px(150)
        nicknameView.outTextView.maxWidth = width
        nicknameView.outTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        nicknameView.outTextView.maxLines = 1
        nicknameView.outTextView.setTextColor(resources.getColor(QChatR.color.color_white_efece2))
        nicknameView.outTextView.ellipsize = TextUtils.TruncateAt.END
        nicknameView.outTextView.paint.isFakeBoldText = true
        nicknameView.inTextView.maxWidth = width
        nicknameView.inTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        nicknameView.inTextView.maxLines = 1
        nicknameView.inTextView.setTextColor(resources.getColor(QChatR.color.color_white_efece2))
        nicknameView.inTextView.ellipsize = TextUtils.TruncateAt.END
        nicknameView.inTextView.paint.isFakeBoldText = true
        this.emptyNameView = this.findViewById(R.id.eul)
        this.powerView = this.findViewById(R.id.euz)
        // Both inner text views of powerView get the bs0 background, 28dp left and 10dp right
        // padding, vertical centring and 12dp text.
        val paddingLeft = Resource.dp2px(28)
        val paddingRight = Resource.dp2px(10)
        powerView.outTextView.typeface = GlobalFunctionsLite.getCondBlackFont()
        powerView.inTextView.typeface = GlobalFunctionsLite.getCondBlackFont()
        powerView.outTextView.setBackgroundResource(R.drawable.bs0)
        powerView.inTextView.setBackgroundResource(R.drawable.bs0)
        powerView.outTextView.gravity = Gravity.CENTER_VERTICAL
        powerView.inTextView.gravity = Gravity.CENTER_VERTICAL
        powerView.outTextView.setPadding(paddingLeft, 0, paddingRight,0)
        powerView.inTextView.setPadding(paddingLeft, 0, paddingRight,0)
        powerView.outTextView.setTextColor(resources.getColor(QChatR.color.color_yellow_f8e5b2))
        powerView.inTextView.setTextColor(resources.getColor(QChatR.color.color_yellow_f8e5b2))
        powerView.outTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        powerView.inTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        this.levelView = this.findViewById(R.id.eut)
        levelView.applyTypeface(GlobalFunctionsLite.getCondBlackFont())
        // Level text rolls over 1000ms with an accelerate-decelerate curve. The characters in
        // exclude are passed to the char strategy together with the upward scroll direction.
        levelView.setAnimationDuration(1000)
        levelView.addCharOrder("")
        val exclude: MutableList<Char> = listOf('l', 'v', '.').toMutableList()
        levelView.setCharStrategy(KeepCharDirectionStrategy(Direction.SCROLL_UP, exclude))
        levelView.setAnimationInterpolator(AccelerateDecelerateInterpolator())
        this.emptyImageView = this.findViewById(R.id.euk)
        this.fightButton = this.findViewById(R.id.euh)
        fightButton.setOnClickListener(this)
        this.doTitleView = this.findViewById(R.id.euj)
        this.doSubtitleView = this.findViewById(R.id.eui)
        this.haemalNameView = this.findViewById(R.id.euq)
        this.progressView = this.findViewById(R.id.eur)
        progressView.typeface = GlobalFunctionsLite.getCondBlackFont()
        // The add order must match the slot order that bind and onClick use.
        giftItemViews.clear()
        this.firstGiftItem = this.findViewById(R.id.eum)
        giftItemViews.add(firstGiftItem)
        this.secondGiftItem = this.findViewById(R.id.eun)
        giftItemViews.add(secondGiftItem)
        this.thirdGiftItem = this.findViewById(R.id.euo)
        giftItemViews.add(thirdGiftItem)
        this.findViewById<TextView>(R.id.es9).setOnClickListener(this)
        this.douTab = this.findViewById(R.id.euy)
        // The dou tab starts selected, in step with payType's starting value of 1.
        douTab.isSelected = true
        douTab.setOnClickListener(this)
        douTab.visibility = if (enabled) View.VISIBLE else View.GONE
        this.beiKeTab = this.findViewById(R.id.eux)
        beiKeTab.setOnClickListener(this)
        beiKeTab.visibility = if (enabled) View.VISIBLE else View.GONE
        // Wallet balances are refreshed once, when the view is created.
        giftSendManager.refreshBalances()
    }

    /**
     * Plays an appraise animation in monsterTagView, or does nothing when the url is null or
     * empty. On the first frame the tag scales back to 1 over 100ms with a bounce. So a caller
     * that sets scale 1.5 beforehand, as onResponse does, sees it settle in, while a tag already
     * at scale 1 does not move.
     */
    private fun playSourceVideo(source: AnimSource) {
        if (!source.url.isNullOrEmpty()) {
            monsterTagView.setStateListener(object :VideoGiftPlayView.IVideoGiftStateListener {
                override fun onComplete() {
                }

                override fun onFirstFrame() {
                    val compat = ViewCompat.animate(monsterTagView)
                    compat.scaleX(1F)
                    compat.scaleY(1F)
                    compat.setInterpolator(BounceInterpolator())
                    compat.setDuration(100)
                    compat.start()
                }

                override fun onInfo(info: String?) {

                }

                override fun onError() {

                }
            })
            monsterTagView.play(source.url,
                source.md5, 0, source.width, source.height)
        }
    }

    /**
     * Dismisses any open tooltip, then builds the new one inside post so the slot has been laid
     * out first. The new tooltip sits above the slot, centred, shows the gift's clickToast text
     * and dismisses itself after 2000ms.
     */
    private fun showGiftPopup(view:PKGiftItemView) {
        if (tooltipView!=null) {
            tooltipView?.dismiss()
        }
        view.post {
            tooltipView = HJViewPopup.create(view).apply {
                text(view.currentGift()?.clickToast)
                backgroundColor(resources.getColor(QChatR.color.color_gray_cc424654))
                showDelay(0)
                align(ALIGN.CENTER)
                autoDismiss(true,2000)
                position(Position.TOP)
                landscape(DisplayUtils.isLandscape())
                textSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            }.run { show(this@VirtualPKView) }
        }
    }

    /**
     * One lazily created Runnable, so postHideDelayed and onDetachedFromWindow use the same
     * instance. removeCallbacks only drops posts made with that exact object.
     */
    private val hideRunnable by lazy {
        object :Runnable {
            override fun run() {
                // Hiding is left to the listener's onConfirm.
                guardListener?.onConfirm()
            }
        }
    }

    /**
     * Falls back to the occupant screenshot when no source is given. If both are null or empty,
     * the screenshot view is left as it is.
     */
    private fun showDefVirtualImage(defVirtual:String?) {
        var virtualImage:String? = defVirtual
        if (virtualImage.isNullOrEmpty()) {
            virtualImage = tabItem?.occupyMessage?.screenshot
        }
        LogManager.getInstance().i("virtualpk","showDefVirtualImage = $virtualImage")
        if (!virtualImage.isNullOrEmpty()) {
            screenshotView.visibility = View.VISIBLE
            // The local cnm drawable is requested first, then the real image is loaded into the
            // same view.
            FrescoImageLoader.getInstance()
                .load(screenshotView, FrescoImageLoader.getResourceUri(R.drawable.cnm), "virtualpk")
            FrescoImageLoader.getInstance().load(screenshotView, virtualImage, "virtualpk")
        }
    }

    /**
     * Starts the frame sequence at full alpha and remembers the array, time and sourceDir for
     * later restarts. A null array, or one with no animation info, returns before anything
     * changes.
     */
    private fun showVirtualArray(array: VirtualImageTextureView.PngVirtualArray?,time: Long){
        if (array?.aniInfoMap.isNullOrEmpty()) {return}
        screenshotView.visibility = View.GONE
        virtualArray = array
        virtualTime = time
        imageId = array?.sourceDir
        virtualShowView.setPendingArray(virtualArray,time)
        virtualShowView.alpha=1f
        virtualShowView.startPngSequence(
            OgreGuardPng.pngWidth,
            OgreGuardPng.pngHeight, virtualArray, time
        )
        // The display state follows the occupant: 0 when occupyMessage.isEmpty, 2 otherwise. With
        // no occupy message the state is left alone.
        tabItem?.occupyMessage?.let {
            if (it.isEmpty) {
                setDisplayState(0)
            } else {
                setDisplayState(2)
            }
        }
    }

    /**
     * Cycles doTitleView through dotFrames while a mystery send is pending. The animator is built
     * once and restarted on later calls. Its values run 0..3 over 2000ms and repeat forever. The
     * modulo keeps the index in range: with three frames, value 3 maps back to frame 0.
     */
    private fun startNumberAnimation() {
        if (animator==null) {
            animator = ValueAnimator.ofInt(0,3).setDuration(2000)
            animator?.repeatCount = ValueAnimator.INFINITE
            animator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
               override fun onAnimationUpdate(animation: ValueAnimator) {
                   val value:Int = animation.animatedValue as Int
                   doTitleView.text = "" + VirtualPKConstant.instance.dotFrames[value % VirtualPKConstant.instance.dotFrames.size]
               }
            })
        }
        animator?.start()
    }

    /**
     * Fades the transform video out over 1000ms. When the fade ends it stops playback and pins
     * alpha at 0, so the video stays hidden.
     */
    private fun hideVideoAnim() {
        val videoCompat = ViewCompat.animate(videoAnimView)
        videoCompat.alpha(0F)
        videoCompat.setDuration(1000)
        videoCompat.setListener(object : ViewPropertyAnimatorListener {
            override fun onAnimationStart(view: View) {
            }
            override fun onAnimationEnd(view: View) {
                videoAnimView.stop()
                videoAnimView.alpha = 0F
            }

            override fun onAnimationCancel(view: View) {
            }
        })
        videoCompat.start()
    }

    /**
     * Applies a TabItem parsed from a successful send. Its message is bound with delay true, then
     * giftGuide and the screenshot are copied into the stored tabItem. The copy must come before
     * refreshGiftInfo(null, false), whose null-gift branch reads tabItem.giftGuide for the title
     * and disables the button.
     */
    private fun applyTabItem(item: TabItem) {
        bindMessage(item.occupyMessage, true)
        tabItem?.apply {
            this.giftGuide = item.giftGuide
        }
        tabItem?.occupyMessage?.apply {
            this.screenshot = item.occupyMessage?.screenshot
        }
        // Stops the dot animation that sendGift started.
        animator?.cancel()
        refreshGiftInfo(null, false)
    }

    /**
     * Writes the text under the progress bar. In mystery mode only the percentage is shown, so
     * conProgress 40 gives "40%". Otherwise a total of 0 gives "---/---", and any other total
     * gives current/total with each number formatted by NumberUtils. Each colour is set right
     * after its segment is added, so the first part is light and the "/total" part is gray.
     */
    private fun updateProgressText(beida:Long, xin:Long, mystery:Boolean, conProgress:Int) {
        if (mystery) {
            val builder = SpannableStringUtils.getBuilder("$conProgress%")
            builder.setForegroundColor(resources.getColor(QChatR.color.color_white_f1ebda))
            progressView.text = builder.create()
        } else {
            if (xin == 0L) {
                val builder = SpannableStringUtils.getBuilder("---")
                builder.setForegroundColor(resources.getColor(QChatR.color.color_white_f1ebda))
                builder.append("/---")
                builder.setForegroundColor(resources.getColor(QChatR.color.color_gray_60626a))
                val text = builder.create()
                progressView.text = text
            } else {
                val builder = SpannableStringUtils.getBuilder(NumberUtils.format(beida, ""))
                builder.setForegroundColor(resources.getColor(QChatR.color.color_white_f1ebda))
                builder.append("/" + NumberUtils.format(xin, ""))
                builder.setForegroundColor(resources.getColor(QChatR.color.color_gray_60626a))
                val text = builder.create()
                progressView.text = text
            }
        }
    }

    /**
     * Sets the fight button and the title texts. On the broadcaster side the button is always
     * disabled and the title is a fixed Chinese notice that the broadcaster end cannot start a
     * fight. Otherwise canSend decides the button. The title is the selected gift's guide for the
     * active payType, falling back to tabItem.giftGuide, followed by the difficulty in brackets:
     * guide "A" with difficulty "B" shows "A(B)".
     */
    private fun refreshGiftInfo(selectedGift:PKGift?, canSend:Boolean) {
        if (broadcasterSide) {
            fightButton.isEnabled = false
            doTitleView.text = "开播端不支持发起战斗"
        } else {
            fightButton.isEnabled = canSend
            if (selectedGift != null) {
                var giftGuideValue = if (this.payType == 1) {
                    selectedGift.giftGuideDou?:tabItem?.giftGuide
                } else {
                    selectedGift.giftGuideBeiKe ?:tabItem?.giftGuide
                }
                doTitleView.text = "${giftGuideValue ?:""}${if (!TextUtils.isEmpty(selectedGift.victoryDifficultyText)) "(" + selectedGift.victoryDifficultyText + ")" else ""}"
                // The subtitle is hidden when the gift has no prepare text.
                if (selectedGift.giftPrepareText.isNullOrEmpty()) {
                    doSubtitleView.visibility = View.GONE
                } else {
                    doSubtitleView.visibility = View.VISIBLE
                    doSubtitleView.text = selectedGift.giftPrepareText
                }
            } else {
                // With no gift selected, only the tab-wide guide is shown, or nothing.
                doTitleView.text = tabItem?.giftGuide?:""
                doSubtitleView.visibility = View.GONE
            }
        }
    }

    /**
     * Fills the stat card from a PKMessage; a null message changes nothing. The delay flag goes to
     * the text views and also becomes the grid's mystery flag. applyTabItem passes true, while
     * bind and the failure restore pass false.
     */
    private fun bindMessage(message: PKMessage?,delay:Boolean) {
        message?.let { it ->
            attrAdapter.setMystery(delay)
            attrAdapter.setAttrs(it.attributeList)
            nicknameView.showText(it.nickname?:"", delay)
            powerView.showText("${it.power}",delay)
            if (it.levelStr.isNullOrEmpty()) {
                levelView.setText("", delay)
            } else {
                levelView.setText("${it.levelStr}", delay)
            }
            // A mystery message drives the bar by percentage out of 100. Any other message drives
            // it by conNow over conTotal, narrowed from Long to Int.
            if (it.isMystery) {
                haemalView.setProgress(it.conProgress, 100)
            } else {
                haemalView.setProgress(it.conNow.toInt(), it.conTotal.toInt())
            }
            updateProgressText(it.conNow, it.conTotal, it.isMystery, it.conProgress)
            // An empty message switches to state 0 and any other message to state 2.
            if (it.isEmpty) {
                setDisplayState(0)
            } else {
                setDisplayState(2)
            }

            // The appraise video plays only when the message carries an Android source.
            if (it.appraise?.android!=null) {
                playSourceVideo(it.appraise?.android!!)
            }
        }
    }


    /**
     * Each call posts another hide. Earlier pending posts are not removed here, only on detach.
     */
    fun postHideDelayed(delay:Long) {
        this.postDelayed(hideRunnable,delay)
    }

    /**
     * Registers the surface listener that starts the avatar once the texture surface exists; a
     * null message registers nothing. The message is captured, so on every surface change its
     * giftLevel 1, 2 or 3 picks the backdrop, and any other level leaves the backdrop unchanged.
     */
    fun initVirtualImage(message: PKMessage?) {
        message?.let {
            this.virtualShowView.setSurfaceChangeListener(object : OnSurfaceChangeListener {
                override fun onSurfaceChanged(width: Int, height: Int) {
                    when (message.giftLevel) {
                        1 -> {
                            showBgView.setImageResource(R.drawable.b8w)
                        }
                        2 -> {
                            showBgView.setImageResource(R.drawable.b8x)
                        }
                        3 -> {
                            showBgView.setImageResource(R.drawable.b8y)
                        }
                        else -> {

                        }
                    }
                    // Reads virtualArray at callback time, not at registration. With no frames,
                    // the source name is shown as a static image. With frames, playback starts
                    // only if it has not already started on this surface.
                    val array = virtualArray
                    if (array != null) {
                        if (array.aniInfoMap.isNullOrEmpty()) {
                            showDefVirtualImage(array.sourceName)
                        } else {
                            if (!virtualImageReady.get()) {
                                this@VirtualPKView.virtualShowView.startPngSequence(
                                    OgreGuardPng.pngWidth,
                                    OgreGuardPng.pngHeight,
                                    array,
                                    virtualTime
                                )
                                virtualShowView.alpha = 1F
                                virtualImageReady.set(true)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Sends the selected gift as an invade request. For payType 1 the selected gift's amount is
     * first checked against the wallet balance, and a shortfall opens the insufficient-balance
     * dialog and ends the call. Other pay types are sent without a local check. In mystery mode
     * the waiting state below starts right after the request is issued.
     */
    fun sendGift(authorId: String?,giftId:String,payType:Int){
        if (payType == 1) {
            selectedGift?.let {
                if (it.amount > WalletManager.getBalance(UserUtilsLite.getUid())) {
                    giftSendManager.showNoEnoughDialog(context, R.string.aab)
                    return
                }
            }
        }
        // The sixth argument is 1 when the current uid differs from ownerId (a null ownerId counts
        // as different) and 0 when they match.
        requestTask = VirtualGuardNet.sendInvadeRequest(
            authorId,
            giftId,
            payType,
            liveId,
            null,
            if (!TextUtils.equals(ownerId, UserUtilsLite.getUid())) {1} else {0},
            object : JsonRequestListener {

                // Shows an error that depends on errno, then reports stage 2 to the listener. In
                // mystery mode it also undoes the send animation: it hides the video, rebinds the
                // card without delay, stops the dots and refreshes the selected gift's info with
                // canSend defaulting to true.
                override fun onFailure(e: HttpError?, errno: Int, error: String?, obj: JSONObject?) {
                    LogManager.getInstance().i("virtualpk","virtualpk send http result error=$errno msg=$error payType=$payType")
                    when (errno) {
                        // For 2202, payType 1 opens the balance dialog and 64 shows a string
                        // toast; any other pay type shows nothing.
                        2202 -> {
                            if (payType == 1) {
                                giftSendManager.showNoEnoughDialog(context, R.string.aab)
                            } else if (payType == 64) {
                                val message = StringUtils.getString(R.string.a_9)
                                ToastUtils.showToast(AppEnvLite.getContext(), message)
                            }
                        }
                        // For 10026 with a message, the message is toasted and the panel hides at
                        // once, skipping the restore below. With a null message it falls through
                        // to the restore.
                        10026 -> {
                            if (error != null) {
                                ToastUtils.showMessage(AppEnvLite.getContext(), error, false)
                                postHideDelayed(0)
                                return
                            }
                        }
                        else -> {
                            if (error != null) {
                                ToastUtils.showErrorToast(AppEnvLite.getContext(), error)
                            }
                        }
                    }
                    guardListener?.onTabSelected(2, null)
                    val mystery = tabItem?.occupyMessage?.isMystery ?: false
                    if (mystery) {
                        videoAnimView.alpha = 0F
                        videoAnimView.stop()
                        bindMessage(tabItem?.occupyMessage, false)
                        animator?.cancel()
                        this@VirtualPKView.selectedGift?.let {
                            refreshGiftInfo(it,tabItem?.canSend?:true)
                        }
                    }
                }

                // The body is used only in mystery mode. There the data object is parsed into a
                // new TabItem that shadows the stored one, applied, and passed to the listener as
                // stage 1, and the panel hides after 2000ms. A null response or an unparsable item
                // hides at once. A missing data object makes the let chain yield null, so the
                // elvis branch hides at once too.
                override fun onResponse(response: JSONObject?) {
                    if (tabItem?.occupyMessage?.isMystery == true) {
                        val time = response?.optLong("time")
                        response?.let {
                            val data = it.optJSONObject("data")
                            data?.let {
                                val tabItem = JSONUtils.fromJson(TabItem::class.java, it.toString())
                                if (tabItem != null) {
                                    // toPlugin gets the data's sender, the response time and
                                    // liveId.
                                    tabItem.plugin = tabItem.toPlugin(data?.optString("sender"),time,liveId)
                                    applyTabItem(tabItem)
                                    // Scaled up so the appraise video's first frame can animate it
                                    // back down to 1.
                                    monsterTagView.scaleX = 1.5f
                                    monsterTagView.scaleY = 1.5f
                                    // tagImg is read from the raw data object, not from the parsed
                                    // item.
                                    tabItem?.occupyMessage?.tagImg = it.optString("tagImg")
                                    tabItem?.occupyMessage?.let {
                                        val appraiseAnim = it.appraise?.android
                                        appraiseAnim?.let {
                                            playSourceVideo(it)
                                        }
                                    }
                                    guardListener?.onTabSelected(1, tabItem)
                                    postHideDelayed(2000)
                                } else {
                                    postHideDelayed(0)
                                }
                            }
                        } ?: postHideDelayed(0)
                    } else {
                        postHideDelayed(0)
                    }
                }
            })
        // Mystery mode starts the waiting state at once. The dots run, the button is disabled,
        // stage 0 is reported and the transform video plays if the message has one.
        val mystery = tabItem?.occupyMessage?.isMystery ?: false
        if (mystery) {
            startNumberAnimation()
            fightButton.isEnabled = false
            guardListener?.onTabSelected(0, null)
            videoAnimView.alpha = 1F
            tabItem?.occupyMessage?.transform?.android?.let {
                videoAnimView.play(it.url, it.md5, 0, it.width, it.height)
            }
        }
    }

    /**
     * Stores the ids and tab data and binds the card without delay. giftList must hold at most
     * three gifts, because each index maps straight into giftItemViews. Among gifts flagged
     * selected, the last one becomes selectedGift, and the broadcaster side never selects one. The
     * gift slots become clickable only off the broadcaster side.
     */
    fun bind(broadcasterSide: Boolean,data: TabItem, liveId: String, authorId: String, ownerid: String?) {
        this.broadcasterSide = broadcasterSide
        tabItem = data
        this.liveId = liveId
        this.authorId = authorId
        ownerId = ownerid
        bindMessage(data.occupyMessage, false)
        data.giftList?.forEachIndexed { index, pkGift ->
                giftItemViews[index].bindGift(pkGift)
                if (!broadcasterSide && pkGift.selected) {
                    this.selectedGift = pkGift
                    showGiftPopup(giftItemViews[index])
                }
        }
        refreshGiftInfo(selectedGift,data.canSend)
        if (!broadcasterSide) {
            firstGiftItem.setOnClickListener(this)
            secondGiftItem.setOnClickListener(this)
            thirdGiftItem.setOnClickListener(this)
        }
    }

    /**
     * Reloads the tab background on every call when one is set, then toggles the fields. State 0
     * hides the nickname, power and countdown, shows the empty image and name, and makes the
     * avatar transparent. States 1 and 2 show the occupant fields and hide the empty ones without
     * touching the avatar's alpha. Any other value only reloads the background.
     */
    fun setDisplayState(display:Int) {
        if (tabItem?.background != null) {
            FrescoImageLoader.getInstance()
                .load(backgroundView, tabItem?.background, "virtualpk")
        }
        when (display) {
            0 -> {
                this.virtualShowView.alpha = 0F
                infoView.visibility = View.VISIBLE
                attrRecyclerView.visibility = View.VISIBLE
                countdownView.visibility = View.INVISIBLE
                nicknameView.visibility = View.INVISIBLE
                powerView.visibility = View.INVISIBLE
                levelView.visibility = View.VISIBLE
                haemalNameView.visibility = View.VISIBLE
                haemalView.visibility = View.VISIBLE
                progressView.visibility = View.VISIBLE
                emptyImageView.visibility = View.VISIBLE
                emptyNameView.visibility = View.VISIBLE
            }
            1 -> {
                infoView.visibility = View.VISIBLE
                attrRecyclerView.visibility = View.VISIBLE
                countdownView.visibility = View.VISIBLE
                nicknameView.visibility = View.VISIBLE
                powerView.visibility = View.VISIBLE
                levelView.visibility = View.VISIBLE
                haemalNameView.visibility = View.VISIBLE
                haemalView.visibility = View.VISIBLE
                progressView.visibility = View.VISIBLE
                emptyImageView.visibility = View.INVISIBLE
                emptyNameView.visibility = View.INVISIBLE
            }
            2 -> {
                infoView.visibility = View.VISIBLE
                attrRecyclerView.visibility = View.VISIBLE
                countdownView.visibility = View.VISIBLE
                nicknameView.visibility = View.VISIBLE
                powerView.visibility = View.VISIBLE
                levelView.visibility = View.VISIBLE
                haemalNameView.visibility = View.VISIBLE
                haemalView.visibility = View.VISIBLE
                progressView.visibility = View.VISIBLE
                emptyImageView.visibility = View.INVISIBLE
                emptyNameView.visibility = View.INVISIBLE
            }
        }
    }

    fun setEndTime(endTime: String) {
        countdownView.text = "$endTime"
    }

    /**
     * endTime feeds the bar's current value and startTime its total. The text always uses the
     * non-mystery form, so a startTime of 0 shows "---/---".
     */
    fun updateProgress(beidaProgress: PKActionItem.PKProgress) {
        haemalView.setProgress(beidaProgress.endTime.toInt(), beidaProgress.startTime.toInt())
        updateProgressText(beidaProgress.endTime, beidaProgress.startTime, false, 0)
    }

    /**
     * Routes an avatar update. A frame set without animation info shows its source name as a
     * static image. A frame set with frames, occupy true and a new sourceDir fades the surface in
     * over 1000ms while the sequence restarts. The same sourceDir, or occupy false, goes through
     * showVirtualArray at full alpha.
     */
    fun updateVirtual(blindBox: VirtualImageTextureView.PngVirtualArray?,
                      time: Long, occupy:Boolean) {
        LogManager.getInstance().i("virtualpk", "updateVirtual imageId = ${blindBox?.sourceDir}")
        blindBox?.let { it ->
            val aniInfoMap = it.aniInfoMap
            if (aniInfoMap.isNullOrEmpty()) {
                imageId = blindBox.sourceDir
                hideVideoAnim()
                showDefVirtualImage(blindBox.sourceName)
            } else {
                // If imageId is "a" and an update arrives with sourceDir "b" and occupy true, it
                // takes this path. A second update with "b" goes to the else branch.
                if (occupy && imageId != blindBox.sourceDir) {
                    imageId = blindBox.sourceDir
                    virtualShowView.alpha = 0F

                    screenshotView.visibility = View.GONE

                    virtualArray = blindBox
                    virtualTime = time
                    virtualShowView.setPendingArray(virtualArray, time)

                    val virtualCompat = ViewCompat.animate(virtualShowView)
                    virtualCompat.alpha(1F)
                    virtualCompat.setDuration(1000)
                    virtualCompat.start()
                    // The transform video fades out while the new avatar fades in.
                    hideVideoAnim()
                    virtualShowView.startPngSequence(
                        OgreGuardPng.pngWidth,
                        OgreGuardPng.pngHeight, virtualArray, time
                    )
                    // without an occupy message this yields null and the fallback below runs
                    tabItem?.occupyMessage?.let { message ->
                        if (message.isEmpty) {
                            setDisplayState(0)
                        } else {
                            setDisplayState(2)
                        }
                    }
                } else {
                    imageId = blindBox.sourceDir
                    showVirtualArray(blindBox, time)
                }
            }
        } ?: run {
            // Runs when the outer let yields null. A time of 0 or below releases the surface and
            // clears virtualImageReady, so the next surface change starts frames again, then shows
            // the empty state. A positive time hides the video and falls back to the stored
            // screenshot.
            if (time <= 0) {
                virtualShowView.releasePngSurface()
                virtualImageReady.set(false)
                setDisplayState(0)
            } else {
                hideVideoAnim()
                showDefVirtualImage(null)
            }
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                // The rule page opens as a dialog at 75% of the screen height. The landscape flag
                // is added only in landscape.
                R.id.es9 -> {
                    if (DisplayUtils.isLandscape()) {
                        val inner = JumpUtils.SubscriptH5Inner.build(H5UrlConstants.VIRTUAL_PK_RULE)
                        inner.setDialogStyle(true)
                        inner.setHeightRatio(0.75f)
                        inner.setLandscape(true)
                        inner.open()
                    } else {
                        val inner = JumpUtils.SubscriptH5Inner.build(H5UrlConstants.VIRTUAL_PK_RULE)
                        inner.setDialogStyle(true)
                        inner.setHeightRatio(0.75f)
                        inner.open()
                    }
                }
                R.id.euh -> {
                    // zhandou_button_click
                    EventAgentWrapper.onEvent(context, "zhandou_button_click")
                    // If a blocked toast is shown, the click ends before any send.
                    if (VirtualConfig.showBlockedToast(VirtualConfig.blockedToastMessage,
                            VirtualConfig.giftClientTooOldToast)) {
                        return
                    }
                    // Skip and cancel both send with the current payType, and cancel also notifies
                    // the listener; confirm does nothing here. Both send only when a gift with an
                    // id is selected.
                    NobleInvisibleHelper.getInstance().showInvisibleDialog(context, object : NobleInvisibleHelper.InvisibleDialogCallBack {
                        override fun onSkip() {
                            //直接送，不回调
                            selectedGift?.giftId?.let {
                                sendGift(authorId,it,payType)
                            }
                        }

                        override fun onCancel() {
                            selectedGift?.giftId?.let {
                                sendGift(authorId,it,payType)
                                guardListener?.onCancel()
                            }
                        }

                        override fun onConfirm() {

                        }
                    })
                }
                // The dou tab sets payType 1, passes 0 to every slot and recomputes the title for
                // the selected gift.
                R.id.euy -> {
                    beiKeTab.isSelected = false
                    douTab.isSelected = true
                    payType = 1
                    firstGiftItem.updatePayType(0)
                    secondGiftItem.updatePayType(0)
                    thirdGiftItem.updatePayType(0)
                    refreshGiftInfo(selectedGift,tabItem?.canSend?:true)
                }
                // The beiKe tab sets payType 64 and passes 1 to every slot.
                R.id.eux -> {
                    beiKeTab.isSelected = true
                    douTab.isSelected = false
                    payType = 64
                    firstGiftItem.updatePayType(1)
                    secondGiftItem.updatePayType(1)
                    thirdGiftItem.updatePayType(1)
                    refreshGiftInfo(selectedGift,tabItem?.canSend?:true)
                }
                // A slot click selects exactly one slot and makes its gift selectedGift. It then
                // refreshes the title with canSend defaulting to true and shows that slot's
                // tooltip.
                R.id.eum -> {
                    firstGiftItem.isSelected = true
                    secondGiftItem.isSelected = false
                    thirdGiftItem.isSelected = false
                    this.selectedGift = firstGiftItem.currentGift()
                    refreshGiftInfo(selectedGift,tabItem?.canSend?:true)
                    showGiftPopup(firstGiftItem)
                }
                R.id.euo -> {
                    firstGiftItem.isSelected = false
                    secondGiftItem.isSelected = false
                    thirdGiftItem.isSelected = true
                    this.selectedGift = thirdGiftItem.currentGift()
                    refreshGiftInfo(selectedGift,tabItem?.canSend?:true)
                    showGiftPopup(thirdGiftItem)
                }
                R.id.eun -> {
                    firstGiftItem.isSelected = false
                    secondGiftItem.isSelected = true
                    thirdGiftItem.isSelected = false
                    this.selectedGift = secondGiftItem.currentGift()
                    refreshGiftInfo(selectedGift,tabItem?.canSend?:true)
                    showGiftPopup(secondGiftItem)
                }
            }
        }
    }

    /**
     * Tears down everything that can outlive the view. That is the frame surface and its ready
     * flag, so a reattach restarts playback, plus giftSendManager, the pending request, the dot
     * animator and any queued hide.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        virtualShowView.releasePngSurface()
        virtualImageReady.set(false)
        giftSendManager?.release()
        requestTask?.cancel()
        animator?.cancel()
        removeCallbacks(hideRunnable)
    }
}
