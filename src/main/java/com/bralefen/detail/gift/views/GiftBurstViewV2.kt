/*
 * A gift combo button that counts repeated sends and drives the visuals for the current count.
 * Taps and long presses read the count from repeatNum. They look up button and combo effects from
 * RepeatGiftEffectManager, redraw the number and a progress bar whose height grows with the count,
 * and pulse the button. A long press runs two main-thread message loops: 1000 advances the count
 * while maxRepeatCount lasts, and 2000 reports longClickNum through the GiftEventSubject. When the
 * count reaches a combo's maxCombo, a combo image, particle webp and shake play, and message 3000
 * restores the number display. Background videos play as H264VideoWidgets on RenderTextureView
 * surfaces; release removes them and clears timers, and reset restores count 1.
 */
package com.bralefen.detail.gift.views

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Looper
import android.os.Message
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.engine.imageloader.FrescoImageLoader
import com.engine.imageloader.LoopCountModifyingBackend
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.facebook.fresco.animation.drawable.AnimationListener
import com.facebook.imagepipeline.image.ImageInfo
import com.bralefen.base.WeakHandler
import com.bralefen.env.AppEnvLite
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.giftnew.repeatgift.RepeatGiftEffect
import com.bralefen.giftnew.repeatgift.RepeatGiftEffectManager
import com.bralefen.info.H5PlayVideoInfo
import com.bralefen.manager.PreferenceCacheManagerLite
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.FileUtils
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.JobWorker
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.gift.IH5PlayStateListener
import com.bralefen.video_render.views.RenderTextureView
import com.bralefen.video_render.widget.H264VideoWidget
import com.ixvavan.kuaiya.R

import java.io.File

import kotlin.random.Random

@SuppressLint("ClickableViewAccessibility")
class GiftBurstViewV2 : ConstraintLayout, WeakHandler.IHandler {
    /**
     * Compared with the clickType given to startLongClick. The long-click listener always passes
     * this value, so a touch long press fires SET_MAX_REPEAT_COUNT instead of decrementing the
     * budget.
     */
    var normalClickType: Int = 0
        private set
    /**
     * While false, updateNumberText returns at once, so the number and progress bar stay frozen
     * during a combo animation. showViews and message 3000 set it back to true.
     */
    private var isNormalState = true
    /**
     * checkComboEffect shows the number views when this is true and hides them when false. It is
     * cleared when the count hits a combo's maxCombo, and set again by message 3000 and by reset.
     */
    private var isResetPending = true
    private val maxScaleHeight: Int = 30 // ProgressBar的最大高度dp
    private val defaultMaxCombo = 9         // 默认连击数边界值
    private val baseHeight: Int = 50          // ProgressBar基础高度dp
    /**
     * Extra progress bar height in dp, worked out by updateNumberText. animateBubble also reads it
     * to set how far the bubble drops.
     */
    private var scale: Int = 1
    private var isBubbleAnimating: Boolean = false
    private var translateAnim: TranslateAnimation? = null
    private var alphaAnim: AlphaAnimation? = null
    /**
     * Request rate per second for the long-press report loop: the 2000 delay is 1000 / clickRate
     * ms. A null value throws on !!, and zero throws ArithmeticException.
     */
    private var clickRate: Int? = 2
    /**
     * Count ticks per second during a long press, taken unchanged from the manager's btnFps.
     */
    private var repeatIntervalDivisor: Int? = 10
    /**
     * Current combo count shown on the button. It is null until setRepeatNum or reset runs, and
     * updateNumberText dereferences it with !!. release sets it to 0.
     */
    private var repeatNum: Long? = null
    private var btnAnim: RepeatGiftEffect.BtnEffect.Anim? = null
    private var comboAnim: RepeatGiftEffect.ComboEffect.Anim? = null
    private var numBgAnim: RepeatGiftEffect.ComboNumBGEffect.Anim? = null
    /**
     * Captured at the moment the count equals maxCombo, so a delayed message 4000 plays the combo
     * that matched then.
     */
    private var pendingComboAnim: RepeatGiftEffect.ComboEffect.Anim? = null // 等待播放的combo动画
    private var vibrator: Vibrator? = null

    private var pressState = 0 // 0，正常；2，长按
    /**
     * Number of ticks in the current long press. startLongClick sets it to 0, and it is sent as
     * the data of SET_LONG_CLICK_NUM events.
     */
    private var longClickNum: Long? = 0
    /**
     * Remaining long-press budget. Each tick takes one from it, and a non-normal startLongClick
     * takes one before starting. The checks use !!, so null throws.
     */
    private var maxRepeatCount: Long? = longClickNum
    /**
     * Name of the assets folder that the constructor job copies into the files directory.
     * updateBtnEffect's default video path points inside this folder.
     */
    private val fileName = "repeatgift"
    /**
     * Preference flag that is set after a copy. While it is unset, the copy runs again even if the
     * folder already exists.
     */
    private val prefKey = "local_btn_bg"

    /**
     * Shake played on comboLayout for each combo. fillAfter keeps its final transform after it
     * ends.
     */
    private var shakeAnim: Animation? = null

    // 用于长按连击的主线程Handler
    private val handler = WeakHandler(this, Looper.getMainLooper())
    // event总线对象，用于触发礼物事件（单击数字重置倒计时）
    private var eventSubject: GiftEventSubject? = null
    private var btnContainer: ConstraintLayout? = null
    var btnView: ImageView? = null
        private set
    private var btnTexture: RenderTextureView? = null
    private var comboTexture: RenderTextureView? = null
    private var bubbleLayout: ConstraintLayout? = null
    private var comboLayout: ConstraintLayout? = null
    private var numBgImage: ImageView? = null
    private var numText: TextView? = null
    private var comboImage: ImageView? = null          // 连击动画
    private var particleImage: SimpleDraweeView? = null // 连击点赞动画
    private var transImage: SimpleDraweeView? = null   // 过渡或播放连击数的背景动画
    private var progressBar: ImageView? = null         // 底部背景进度条

    /**
     * Button background video drawn on btnTexture, created by playBgVideo and restarted with
     * seekTo by updateBtnEffect.
     */
    private var btnVideoWidget: H264VideoWidget? = null
    /**
     * Looping combo-number background drawn on comboTexture, replaced on each updateComboNumBg
     * call.
     */
    private var btnEffectWidget: H264VideoWidget? = null

    fun getBtnWidget(): H264VideoWidget? {
        return btnVideoWidget
    }

    /**
     * Gate for reset. It is true after construction and after release, and reset sets it false, so
     * reset runs at most once between releases.
     */
    private var isReady = false
    private var listener: Listener? = null
    private var pulseAnimator: ObjectAnimator? = null

    /**
     * Fixed at 1. Any clickType other than normalClickType, including this one, takes the
     * decrementing branch of startLongClick.
     */
    val longClickType: Int
        get() = 1


    /**
     * Removes any previous effect widget, then adds a looping widget for numBgAnim's mp4 as a
     * 100dp square on comboTexture's surface. It returns before removing anything if the texture,
     * the animation or the surface is missing. With no filename, the old widget is removed and
     * nothing replaces it.
     */
    fun updateComboNumBg() {
        if (comboTexture == null || numBgAnim == null) return

        val surface = comboTexture?.getTargetSurface() ?: return

        if (btnEffectWidget != null) {
            VideoRenderEngine.removeWidget(btnEffectWidget, true)
            btnEffectWidget = null
        }

        val bgPath = numBgAnim?.bgAnim?.mp4?.filename
        if (bgPath != null) {
            val fullPath = FileUtilsLite.getRepeatGiftDir() + bgPath
            val bgWidget = H264VideoWidget(fullPath, 0, 1, null)
            VideoRenderEngine.addWidget(
                bgWidget, surface, Rect(0, 0, Resource.dp2px(100), Resource.dp2px(100)),
                DisplayMode.FIT
            )
            btnEffectWidget = bgWidget
            bgWidget.setLooping(true)
        }
    }

    /**
     * Fresco listener for the particle webp. It wraps the drawable's backend with a loop count of
     * 1 and hides particleImage when the animation stops.
     */
    private val imageListener: BaseControllerListener<ImageInfo> = object : BaseControllerListener<ImageInfo>() {
        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            super.onFinalImageSet(id, imageInfo, animatable)
            // 只播一次动画，播放完后隐藏
            if (animatable != null && animatable is AnimatedDrawable2) {
                val anim = animatable
                anim.animationBackend =
                    LoopCountModifyingBackend(anim.animationBackend, 1)
                val frameCount = anim.frameCount
                anim.setAnimationListener(object : AnimationListener {
                    // Last frame number seen in this playback. onAnimationStart sets it back to
                    // -1.
                    var lastFrame: Int = -1

                    override fun onAnimationStart(drawable: AnimatedDrawable2) {
                        lastFrame = -1
                    }

                    override fun onAnimationStop(drawable: AnimatedDrawable2) {
                        particleImage?.visibility = INVISIBLE
                    }

                    override fun onAnimationReset(drawable: AnimatedDrawable2) {}
                    override fun onAnimationRepeat(drawable: AnimatedDrawable2) {}
                    // Stops playback once frames wrap around. For example, with 12 frames, frame 0
                    // arriving after frame 11 gives lastFrame > frameNumber, so it stops. For a
                    // single-frame image, it stops on the first callback after frame 0 was
                    // recorded.
                    override fun onAnimationFrame(drawable: AnimatedDrawable2, frameNumber: Int) {
                        if (lastFrame == 0 && frameCount <= 1) {
                            anim.stop()
                        } else if (lastFrame > frameNumber) {
                            anim.stop()
                        } else {
                            lastFrame = frameNumber
                        }
                    }
                })
            }
        }
    }

    /**
     * Inflates the layout, binds child views and touch handlers, and reads the button fps
     * settings. clickRate falls back to 2 when btnReqFps is not positive, while btnFps is used
     * as-is. isReady is set at once, without waiting for the background asset copy to finish.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.w6, this)
        btnContainer = findViewById(R.id.a5n)
        repeatIntervalDivisor = RepeatGiftEffectManager.getInstance().btnFps
        clickRate = if (RepeatGiftEffectManager.getInstance().btnReqFps > 0) {
            RepeatGiftEffectManager.getInstance().btnReqFps
        } else {
            2
        }
        btnView = findViewById(R.id.bf8)
        bindTouchListeners()
        btnTexture = findViewById(R.id.enr)
        transImage = findViewById(R.id.ep5)
        numBgImage = findViewById(R.id.bf9)
        numText = findViewById(R.id.e3o)
        comboTexture = findViewById(R.id.ens)
        bubbleLayout = findViewById(R.id.a5m)
        comboImage = findViewById(R.id.bj3)
        particleImage = findViewById(R.id.ep0)
        comboLayout = findViewById(R.id.a5v)
        progressBar = findViewById(R.id.bie)
        numBgAnim = RepeatGiftEffectManager.getInstance().comboNumBGEffectAnim

        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        initPulseAnimator()

        shakeAnim = AnimationUtils.loadAnimation(context, R.anim.cq)
        shakeAnim?.fillAfter = true

        // On a worker thread, copies the assets folder into the files directory when it is missing
        // or when the preference flag is unset, then sets the flag.
        JobWorker.submit(object : JobWorker.Task<Any?>() {
            override fun doInBackground(): Any? {
                val hasNew = PreferenceCacheManagerLite.getBoolean(prefKey, false)
                val file = File(FileUtils.getFilesDirPath() + fileName)
                if (!file.exists()) {
                    // 文件夹不存在，拷贝到本地
                    FileUtilsLite.copyAssetsDir(AppEnvLite.getContext(), fileName, file.absolutePath)
                } else {
                    if (!hasNew) {
                        // 判断更新
                        FileUtilsLite.copyAssetsDir(AppEnvLite.getContext(), fileName, file.absolutePath)
                    }
                }
                PreferenceCacheManagerLite.setBoolean(prefKey, true)
                return null
            }
        })
        isReady = true
    }

    /**
     * Does the same steps as the two-argument constructor, so any change must be made in both.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.w6, this)
        btnContainer = findViewById(R.id.a5n)
        repeatIntervalDivisor = RepeatGiftEffectManager.getInstance().btnFps
        clickRate = if (RepeatGiftEffectManager.getInstance().btnReqFps > 0) {
            RepeatGiftEffectManager.getInstance().btnReqFps
        } else {
            2
        }
        btnView = findViewById(R.id.bf8)
        bindTouchListeners()
        btnTexture = findViewById(R.id.enr)
        transImage = findViewById(R.id.ep5)
        numBgImage = findViewById(R.id.bf9)
        numText = findViewById(R.id.e3o)
        comboTexture = findViewById(R.id.ens)
        bubbleLayout = findViewById(R.id.a5m)
        comboImage = findViewById(R.id.bj3)
        particleImage = findViewById(R.id.ep0)
        comboLayout = findViewById(R.id.a5v)
        progressBar = findViewById(R.id.bie)
        numBgAnim = RepeatGiftEffectManager.getInstance().comboNumBGEffectAnim

        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        initPulseAnimator()

        shakeAnim = AnimationUtils.loadAnimation(context, R.anim.cq)
        shakeAnim?.fillAfter = true

        JobWorker.submit(object : JobWorker.Task<Any?>() {
            override fun doInBackground(): Any? {
                val hasNew = PreferenceCacheManagerLite.getBoolean(prefKey, false)
                val file = File(FileUtils.getFilesDirPath() + fileName)
                if (!file.exists()) {
                    // 文件夹不存在，拷贝到本地
                    FileUtilsLite.copyAssetsDir(AppEnvLite.getContext(), fileName, file.absolutePath)
                } else {
                    if (!hasNew) {
                        // 判断更新
                        FileUtilsLite.copyAssetsDir(AppEnvLite.getContext(), fileName, file.absolutePath)
                    }
                }
                PreferenceCacheManagerLite.setBoolean(prefKey, true)
                return null
            }
        })
        isReady = true
    }

    /**
     * Window x of btnView, read into the shared location array. When btnView is null, it returns
     * the last value read, which starts at 0.
     */
    val locationX: Int
        get() {
            if (btnView != null) {
                btnView?.getLocationInWindow(location)
            }
            if (location.size > 1) {
                lastLocationX = location[0]
            }
            return lastLocationX
        }

    private var lastLocationX = 0
    private val location = IntArray(2)


    /**
     * Pulses btnContainer's scale. CycleInterpolator(1f) follows one sine period, so over 260 ms
     * the scale goes 1 → 0.9 → 1 → 1.1 → 1, which is 1 - 0.1·sin(2πt).
     */
    private fun initPulseAnimator() {
        val scaleXHolder = PropertyValuesHolder.ofFloat(SCALE_X, 1f, 0.9f)  // 在原始 view上缩小、放大
        val scaleYHolder = PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 0.9f)
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(btnContainer, scaleXHolder, scaleYHolder)
            .setDuration(260)
        pulseAnimator?.interpolator = CycleInterpolator(1f)
    }

    /**
     * Creates a 100dp square FIT widget for the given path on the surface and stores it in
     * btnVideoWidget, which the listener below clears when playback ends or fails.
     */
    private fun playBgVideo(path: String, surface: TargetScreenSurface) {
        val widgetBtnBg = H264VideoWidget(
            path,
            1,
            1,
            object : IH5PlayStateListener {
                // When playback completes while the view is visible, a new widget is created on the
                // same path, so the video loops. When the view is hidden, the widget is only
                // removed.
                override fun onPlayCompleted(videoInfo: H5PlayVideoInfo?) {
                    VideoRenderEngine.removeWidget(btnVideoWidget, true)
                    btnVideoWidget = null
                    if (getVisibility() == VISIBLE) {
                        playBgVideo(path, surface)
                    }
                }

                override fun onPlayError(videoInfo: H5PlayVideoInfo?, errcode: Int) {
                    VideoRenderEngine.removeWidget(btnVideoWidget, true)
                    btnVideoWidget = null
                }
            })
        VideoRenderEngine.addWidget(
            widgetBtnBg, surface, Rect(0, 0, Resource.dp2px(100), Resource.dp2px(100)),
            DisplayMode.FIT
        )
        btnVideoWidget = widgetBtnBg
    }

    /**
     * Converts dp to pixels with the app context's density, adding 0.5 for rounding. The result
     * stays a float.
     */
    private fun dpToPx(dp: Float): Float {
        val scale = AppEnvLite.getContext().resources.displayMetrics.density
        return (dp * scale + 0.5f)
    }

    /**
     * Hides the count display while a combo plays. comboTexture is faded with alpha rather than
     * visibility.
     */
    private fun hideViews() {
        comboTexture?.alpha = 0f
        numBgImage?.visibility = INVISIBLE
        numText?.visibility = INVISIBLE
    }

    /**
     * Also sets isNormalState to true, so the next updateNumberText call redraws again.
     */
    private fun showViews() {
        isNormalState = true
        numBgImage?.visibility = VISIBLE
        numText?.visibility = VISIBLE
        comboTexture?.alpha = 1f
    }

    /**
     * Only stores the reference; it does not add the widget to VideoRenderEngine or remove a
     * previous one.
     */
    fun setBtnWidget(widget: H264VideoWidget?) {
        btnVideoWidget = widget
    }

    // 设置礼物事件的分发对象
    fun setLongClickSubject(eventSubject: GiftEventSubject) {
        this.eventSubject = eventSubject
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    // 设置长按点击的次数
    fun setLongClick(longClickNum: Long?) {
        this.longClickNum = longClickNum
    }

    // 初始化最大的长按数量
    fun setMaxLongClickNum(maxLongClickNum: Long?) {
        maxRepeatCount = maxLongClickNum
    }

    /**
     * Takes effect at the next 2000 delay computed. A null or zero value makes that division
     * throw.
     */
    fun setClickRate(clickRate: Int?) {
        this.clickRate = clickRate
    }

    /**
     * Removes both long-press loops and cancels vibration. Only while a long press is active
     * (pressState 2) does it report the final longClickNum, optionally perform one click, and
     * return to state 0.
     */
    fun stopLongClick(endWithSingleClick: Boolean) {
        handler.removeMessages(1000)
        handler.removeMessages(2000)
        if (vibrator != null) {
            vibrator?.cancel()
        }
        if (pressState == 2) {
            if (eventSubject != null) {
                eventSubject?.notifyEvent(
                    GiftEvent.createWithData(
                        GiftEvent.TYPE.SET_LONG_CLICK_NUM,
                        "burstButtonLongClickRequest", longClickNum
                    )
                )
            }
            if (endWithSingleClick) {
                // Runs the click listener directly. A consumed long click suppresses the normal
                // click on release, so this is how a long press ends with one more update.
                btnView?.callOnClick()
            }
            pressState = 0
        }
    }

    /**
     * Called for every touch event on the button. On a plain tap, pressState is 0, so ACTION_UP
     * only removes messages and cancels vibration.
     */
    fun onTouchUp(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            stopLongClick(true)
        }
    }

    private fun bindTouchListeners() {
        // Returns false so that the view's own click and long-click detection still receive the
        // event.
        btnView?.setOnTouchListener { _, event ->
            onTouchUp(event)
            false
        }
        // Returns true to consume the long click, which stops the click that would otherwise
        // follow on release.
        btnView?.setOnLongClickListener {
            startLongClick(normalClickType)
            true
        }
        // Does not advance repeatNum. It loads effects for whatever value setRepeatNum last
        // stored, then redraws the number, button video and combo state.
        btnView?.setOnClickListener {
            listener?.onSingleClick()
            repeatNum?.let { loadEffects(it.toInt()) }
            updateNumberText()
            updateBtnEffect()
            checkComboEffect()
            pulseAnimator?.let {
                it.end()
                it.start()
            }
        }
    }

    /**
     * Starts a long press. For the normal type, it fires SET_MAX_REPEAT_COUNT, and the check below
     * reads whatever maxRepeatCount holds right after that notify. With budget left, one tick runs
     * at once and the first report follows after 1000 / clickRate ms, for example 500 ms at rate
     * 2. Otherwise it reports a balance shortage and stops without a click.
     */
    fun startLongClick(clickType: Int) {
        pressState = 2
        longClickNum = 0
        if (clickType == normalClickType) {
            eventSubject?.notifyEvent(
                GiftEvent.create(
                    GiftEvent.TYPE.SET_MAX_REPEAT_COUNT,
                    "setIvBurstButtonListener"
                )
            )
        } else {
            maxRepeatCount = maxRepeatCount?.minus(1)
        }
        if (0 < maxRepeatCount!!) {
            handler.sendEmptyMessage(1000)
            handler.sendEmptyMessageDelayed(2000, (1000 / clickRate!!).toLong())
        } else {
            if (eventSubject != null) {
                eventSubject?.notifyEvent(
                    GiftEvent.create(
                        GiftEvent.TYPE.NO_ENOUGH_HUAJIAODOU_BALANCE,
                        "setBurstButtonLongListener"
                    )
                )
            }
            stopLongClick(false)
        }
    }

    /**
     * Sends the running longClickNum as SET_LONG_CLICK_NUM, tells the listener that a long press
     * is under way, and logs the counters.
     */
    private fun sendLongClickRequest() {
        if (eventSubject != null) {
            eventSubject?.notifyEvent(
                GiftEvent.createWithData(
                    GiftEvent.TYPE.SET_LONG_CLICK_NUM,
                    "burstButtonLongClickRequest", longClickNum
                )
            )
        }
        listener?.onLongClickStart()
        LivingLog.logInfo(TAG,
            "long_click_reques_msg:$longClickNum, maxRepeatCount:$maxRepeatCount, repeatNum:$repeatNum"
        )
    }

    /**
     * Dispatches the four message types: 1000 is a long-press tick, 2000 is a periodic report,
     * 3000 ends a combo display, and 4000 plays a combo that was held back.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            1000 -> {
                // Clears any queued tick so that only one tick chain is ever pending.
                handler.removeMessages(1000)
                // Each tick spends one unit of budget and adds one to both longClickNum and
                // repeatNum, then runs the same updates as a click and announces RESET_TIMER.
                if (0 < maxRepeatCount!!) {
                    longClickNum = longClickNum?.plus(1)
                    maxRepeatCount = maxRepeatCount?.minus(1)
                    repeatNum = repeatNum?.plus(1)
                    repeatNum?.let {
                        loadEffects(it.toInt())
                    }
                    updateNumberText()
                    updateBtnEffect()
                    checkComboEffect()
                    pulseAnimator?.run {
                        end()
                        start()
                    }
                    if (eventSubject != null) {
                        eventSubject?.notifyEvent(
                            GiftEvent.createWithData(
                                GiftEvent.TYPE.RESET_TIMER,
                                "burstButtonLongClick",
                                longClickNum
                            )
                        )
                    }
                } else {
                    if (eventSubject != null) {
                        eventSubject?.notifyEvent(
                            GiftEvent.create(
                                GiftEvent.TYPE.NO_ENOUGH_HUAJIAODOU_BALANCE,
                                "setBurstButtonLongListener"
                            )
                        )
                    }
                    // With the budget spent, it reports a shortage and ends the press with a
                    // closing click.
                    stopLongClick(true)
                    return
                }
                // This re-arms only while the budget lasts. Once it runs out, the tick ends above
                // without re-arming. A divisor of zero
                // throws ArithmeticException and a null divisor throws on !!. For example, btnFps
                // 10 gives a tick every 100 ms.
                handler.sendEmptyMessageDelayed(1000, (1000 / repeatIntervalDivisor!!).toLong())
            }

            2000 -> {
                handler.removeMessages(2000)
                sendLongClickRequest()
                LivingLog.logInfo(TAG, "long_click step 2")
                // Delay is 100 or 200 ms of jitter plus 1000 / clickRate. For example, rate 2
                // gives 600 or 700 ms between reports.
                handler.sendEmptyMessageDelayed(2000, (100 * (Random.nextInt(2) + 1) + 1000 / clickRate!!).toLong())
            }

            3000 -> {
                handler.removeMessages(3000)
                // Ends a combo: the number and progress bar redraw, the count views return, and
                // the combo and particle images hide.
                isNormalState = true
                isResetPending = true
                updateNumberText()
                showViews()
                comboImage?.visibility = INVISIBLE
                particleImage?.visibility = INVISIBLE
            }
            4000 -> {
                //显示动画
                handler.removeMessages(3000)
                handler.removeMessages(4000)
                playComboAnim()
            }
        }
    }

    /**
     * Picks the effects for a count. When a lookup yields null, updateBtnEffect uses the default
     * video and checkComboEffect does nothing.
     */
    private fun loadEffects(repeatNum: Int) {
        btnAnim = RepeatGiftEffectManager.getInstance().getBtnEffectAnim(repeatNum)
        comboAnim = RepeatGiftEffectManager.getInstance().getComboEffectAnim(repeatNum)
    }

    /**
     * On API 26 and later, uses a one-shot effect with the given amplitude (1–255). Older releases
     * ignore the amplitude.
     */
    private fun vibrate(mills: Long, amplitude: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (vibrator != null) {
                vibrator?.vibrate(VibrationEffect.createOneShot(mills, amplitude))
            }
        } else {
            if (vibrator != null) {
                vibrator?.vibrate(mills)
            }
        }
    }

    /**
     * A combo triggers only when the count exactly equals comboAnim's maxCombo. That case vibrates
     * strongly (80 ms, 255) and plays at once if a combo image is already showing, or after 200 ms
     * through message 4000. Other counts give a light buzz (40 ms, 50) and show or hide the number
     * views according to isResetPending.
     */
    private fun checkComboEffect() {
        // 只有在 comboAnim 非 null 时才处理
        comboAnim ?: return  // 提前退出
        val currentRepeatNum = repeatNum

        if (currentRepeatNum == comboAnim?.maxCombo?.toLong()) {
            isResetPending = false
            isNormalState = false
            pendingComboAnim = comboAnim
            vibrate(80, 255)
            if (comboImage?.visibility == View.VISIBLE) {
                playComboAnim()
            } else {
                handler.sendEmptyMessageDelayed(4000, 200)
            }
        } else {
            vibrate(40, 50)
            if (isResetPending) {
                showViews()
            } else {
                hideViews()
            }
        }
    }

    /**
     * Hides the count, shakes comboLayout, sets the combo png as comboImage's background, and
     * loads the particle webp once through imageListener. It then schedules message 3000 for 1.5 s
     * later to restore the normal display.
     */
    private fun playComboAnim() {
        pendingComboAnim ?: return

        hideViews()
        comboLayout?.clearAnimation()
        comboLayout?.startAnimation(shakeAnim)

        comboImage?.apply {
            visibility = View.VISIBLE
            pendingComboAnim?.anim?.png?.filename?.let {
                setBackground(Drawable.createFromPath(FileUtilsLite.getRepeatGiftDir() + pendingComboAnim?.anim?.png?.filename))
            }
        }

        particleImage?.apply {
            visibility = View.VISIBLE
            pendingComboAnim?.particleAnim?.webp?.let {
                val fileName = it.filename
                if (fileName != null) {
                    FrescoImageLoader.getInstance().loadWebpWithListener(this, FileUtilsLite.getRepeatGiftDir() + fileName, 1, imageListener)
                }
            }
        }

        // 设置一个消息来重置状态
        handler.sendEmptyMessageDelayed(3000, 1500)
    }

    /**
     * Sets the progress bar height to 50dp plus the scale. With a combo of minCombo 10 and
     * maxCombo 20, count 15 gives 30·(15-10)/(20-10) = 15, so 65dp. Without a combo, count 4 gives
     * 30·4/9 = 13 by integer division, and counts above 9 give 30.
     */
    private fun updateNumberText() {
        if (!isNormalState) return

        val currAnim = comboAnim
        // combo动画
        if (currAnim != null) {
            val currentRepeatNum = repeatNum!!.toInt()
            val currentMaxCombo = if (currentRepeatNum > currAnim.maxCombo) currAnim.maxCombo else currentRepeatNum
            val currentMinCombo = currAnim.minCombo
            scale = maxScaleHeight * (currentMaxCombo - currentMinCombo) / (currAnim.maxCombo - currentMinCombo)
            LivingLog.logInfo(TAG, "repeatNum:${repeatNum?.toInt()}, scale:$scale")
        } else {
            val currentRepeatNum = repeatNum!!.toInt()
            val currentValue = if (currentRepeatNum > defaultMaxCombo) {
                defaultMaxCombo
            } else {
                currentRepeatNum
            }
            scale = maxScaleHeight * currentValue / defaultMaxCombo
        }

        val params: LayoutParams = progressBar?.layoutParams as LayoutParams
        // coerceIn keeps the extra height between 0 and 30dp. For example, a count below minCombo
        // gives a negative scale that becomes 0.
        params.height = Resource.dp2px(baseHeight) + Resource.dp2px(scale.coerceIn(0, maxScaleHeight))
        progressBar?.layoutParams = params

        numText?.text = repeatNum.toString()
    }

    /**
     * With a button effect, a playing video is restarted from frame 0 unless the count equals the
     * effect's minCombo. At that entry count, or when no video exists, the video is replaced by
     * the effect's mp4. The entry count also shows transImage and plays its webp once. Without an
     * effect, it gives a light buzz and plays or restarts the default video from the copied assets
     * folder.
     */
    fun updateBtnEffect() {
        val anim = btnAnim
        if (anim != null) {
            btnTexture?.let { textureView ->
                val surface = textureView.getTargetSurface()
                if (surface != null) {
                    if (btnVideoWidget != null && anim.minCombo.toLong() != repeatNum) {
                        btnVideoWidget?.seekTo(0)
                    } else {
                        val path = anim.bgAnim?.mp4?.filename
                        if (path != null) {
                            val fullPath = FileUtilsLite.getRepeatGiftDir() + path
                            if (btnVideoWidget != null) {
                                VideoRenderEngine.removeWidget(btnVideoWidget, true)
                                btnVideoWidget = null
                            }
                            playBgVideo(fullPath, surface)
                        }
                    }
                }
            }
            if (anim.minCombo.toLong() == repeatNum) {
                transImage?.let {
                    it.visibility = VISIBLE
                    val transWebpName = anim.transAnim?.webp?.filename
                    if (transWebpName != null) {
                        val transWebpPath = FileUtilsLite.getRepeatGiftDir() + transWebpName
                        FrescoImageLoader.getInstance().loadWebp(it, transWebpPath, 1, null)
                    }
                }
            }
        } else {
            vibrate(40, 50)
            btnTexture?.let { textureView ->
                val surface = textureView.getTargetSurface()
                if (surface != null) {
                    val btnBgPath = FileUtils.getFilesDirPath() + "repeatgift/btn_bg_anim_1.mp4"
                    if (btnVideoWidget != null) {
                        btnVideoWidget?.seekTo(0)
                    } else {
                        playBgVideo(btnBgPath, surface)
                    }
                }
            }
        }
    }

    /**
     * Must be called before a click or long press runs, since updateNumberText dereferences
     * repeatNum with !!.
     */
    fun setRepeatNum(repeatNum: Long) {
        this.repeatNum = repeatNum
    }

    // 根据时长显示气泡
    fun animateBubble(mills: Int) {
        if (mills <= 3000) {
            if (!isBubbleAnimating) {
                isBubbleAnimating = true
                translateAnim = TranslateAnimation(0f, 0f, 0f, dpToPx(scale + 50f)).apply {
                    fillAfter = true
                    duration = 1250
                    interpolator = AccelerateInterpolator(2.0f)
                }
                alphaAnim = AlphaAnimation(1f, 0f).apply {
                    fillAfter = true
                    duration = 1250
                    interpolator = AccelerateInterpolator(2.0f)
                }
                bubbleLayout?.startAnimation(translateAnim)
                progressBar?.startAnimation(alphaAnim)
            }
        } else {
            if (isBubbleAnimating) {
                bubbleLayout?.clearAnimation()
                progressBar?.clearAnimation()
                isBubbleAnimating = false
                bubbleLayout?.translationY = 0f
                progressBar?.alpha = 1f
            }
        }
    }

    /**
     * Returns the button to count 1: it loads the effects for 1, shows the number views, starts
     * the button video and the combo-number background, and marks the state as normal.
     */
    fun reset() {
        if (!isReady) return
        scale = 0
        numText?.text = "1"
        transImage?.visibility = INVISIBLE
        particleImage?.visibility = INVISIBLE
        comboImage?.visibility = INVISIBLE
        repeatNum = 1
        loadEffects(1)
        showViews()
        updateBtnEffect()
        updateComboNumBg()
        isNormalState = true
        isResetPending = true
        // Blocks further resets until release sets the flag again.
        isReady = false
    }

    /**
     * Callbacks to the host. onSingleClick runs before the click's effects are read, and
     * onLongClickStart runs with each long-press report.
     */
    interface Listener {
        fun onLongClickStart()
        fun onSingleClick()
    }

    /**
     * Removes both video widgets from the engine, clears all four message types, and returns the
     * progress bar to its base height. It sets the count to 0, blanks the number text and drops
     * the loaded effects. Setting isReady lets the next reset run.
     */
    fun release() {
        if (btnVideoWidget != null) {
            VideoRenderEngine.removeWidget(btnVideoWidget, true)
            btnVideoWidget = null
        }
        if (btnEffectWidget != null) {
            VideoRenderEngine.removeWidget(btnEffectWidget, true)
            btnEffectWidget = null
        }
        isReady = true
        handler.removeMessages(1000)
        handler.removeMessages(2000)
        handler.removeMessages(3000)
        handler.removeMessages(4000)

        // Assumes progressBar exists. The cast throws if it is null.
        val params = progressBar?.layoutParams as LayoutParams
        params.height = Resource.dp2px(baseHeight)
        progressBar?.layoutParams = params
        repeatNum = 0
        scale = 0
        comboImage?.visibility = INVISIBLE
        numBgImage?.visibility = VISIBLE
        numText?.visibility = VISIBLE
        numText?.text = ""
        btnAnim = null
        comboAnim = null
    }

    companion object {
        /**
         * Log tag used with LivingLog for the counter traces.
         */
        private val TAG: String = GiftBurstViewV2::class.java.simpleName

    }

}
