/*
 * A gift announcement banner that slides in from the right edge to the horizontal center, then
 * leaves either by sliding off to the left or by fading out while a separate icon view flies to a
 * target rectangle. Callers bind content first through setGift or bind, which measure the title,
 * size the container and set contentWidth, hasAnimPic and the top margin. show() and hide() then
 * build AnimatorSets from that state and keep the running one in currentAnimator. The flying icon
 * is an outside view handed in through setBroadcastTrans, and the listener supplies both its
 * coordinate origin and the target rectangle. The entering and exiting flags stop show and hide
 * calls from overlapping, and hide reports how long its animation will run.
 */
package com.bralefen.gift.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.text.SpannableString
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.Space

import androidx.constraintlayout.widget.ConstraintLayout

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.animation.core.FloatArrayEvaluator
import com.bralefen.base.CustomConstraint
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.comment.GiftBean
import com.bralefen.embroidered.views.VideoGiftPlayView
import com.bralefen.env.AppEnvLite
import com.bralefen.gift.anim.SimpleAnimListener
import com.bralefen.immerse.getTopInsetMargin
import com.bralefen.lashou.nobilityconfiguration.NobilityManager
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ViewUtilsLite
import com.bralefen.views.GoldBorderRoundedView
import com.bralefen.views.MarqueeTextView
import com.ixvavan.kuaiya.R

class GiftBroadcastView(context: Context?, attrs: AttributeSet?) : CustomConstraint(context, attrs) {
    private var container: ViewGroup? = null
    private var backgroundImage: ImageView? = null
    private var goldBorderView: GoldBorderRoundedView? = null
    private var animIconView: SimpleDraweeView? = null
    private var titleContainer: ViewGroup? = null
    private var titleView: MarqueeTextView? = null
    private var spaceView: Space? = null
    private var comboView: GiftBroadcastComboView? = null
    private var videoPlayView: VideoGiftPlayView? = null
    private var giftIconView: SimpleDraweeView? = null
    private var animAware: GiftBroadAnimAware? = null
    /**
     * Half of the R.dimen.d7 size, set in initView; it converts between the flying icon's top-left
     * corner and its center.
     */
    private var iconOffset = 0
    private var broadcastListener: GiftBroadcastListener? = null
    /**
     * The most recently started show or hide set; hide cancels it before starting a new one.
     */
    private var currentAnimator: AnimatorSet? = null
    /**
     * Length of the last hide animation built, returned by hide(); for example 100 + 600 + 500 =
     * 1200 ms on the icon-flight path.
     */
    private var animDuration = 300L
    /**
     * Set in bindContent when giftBean.animPic is non-empty; it selects the icon paths in both
     * animators.
     */
    private var hasAnimPic = false
    private var anchorUid: String? = null
    /**
     * When true, bindContent leaves the top inset out of the portrait top margin.
     */
    private var marginInsetsDisabled = false
    /**
     * Set by setGift; show() returns without animating while it is true.
     */
    private var paused = false

    /**
     * Read from the display metrics on every bind, so a rotation is picked up; the show and hide
     * positions are computed from screenWidth.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Maps the noble configuration's icon key to a background drawable; a key missing from this
     * map makes bind skip binding entirely.
     */
    private val bgResMap = mapOf(
        "broadcast_bg_2" to R.drawable.bqb,
        "broadcast_bg_3" to R.drawable.bqc
    )
    /**
     * Keyed by effect_repeat_type; bindCombo falls back to key 1 when the type has no entry.
     */
    private val explodeResMap = mapOf(
        1 to ExplodeRes(
            url = "http://gift.cdn.example/pay/YnVndWlkZV8yLnBuZw==",
            md5 = "40a0adf52a1b6150d70accd71f82caa9",
            videoWidth = 208,
            videoHeight = 208
        ),
        2 to ExplodeRes(
            url = "http://gift.cdn.example/pay/Z3VpZGVfMi5wbmc=",
            md5 = "2911083d1eddc837a783aa9451d93465",
            videoWidth = 208,
            videoHeight = 208
        ),
        3 to ExplodeRes(
            url = "http://gift.cdn.example/pay/enVpZ3VpZGVfMi5wbmc=",
            md5 = "fb4d4f0c4786c35c13450f4c66865aad",
            videoWidth = 208,
            videoHeight = 208
        )
    )
    private var marginPx = DisplayUtils.dpToPx(3f)
    /**
     * Banner width behind the shown and hidden x positions: the container width plus 30dp from
     * bindContent, plus 40dp more from bindCombo when a combo shows.
     */
    private var contentWidth = 0
    /**
     * Both flags are set by show and hide and cleared in their animators' end callbacks.
     */
    private var entering = false
    private var exiting = false

    override fun getLayoutId(): Int {
        return R.layout.w4
    }

    override fun initView() {
        container = findViewById(R.id.dg0)
        backgroundImage = findViewById(R.id.av6)
        goldBorderView = findViewById(R.id.av5)
        animIconView = findViewById(R.id.b_c)
        titleContainer = findViewById(R.id.av_)
        titleView = findViewById(R.id.av9)
        spaceView = findViewById(R.id.dg1)
        comboView = findViewById(R.id.av7)
        videoPlayView = findViewById(R.id.av8)
        this.iconOffset = AppEnvLite.getContext().resources.getDimensionPixelOffset(R.dimen.d7) / 2
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Parking giftIconView at Float.MAX_VALUE marks it as not placed, so createHideAnimator
        // skips the flight for it.
        if (visibility != View.VISIBLE) {
            comboView?.reset()
            giftIconView?.x = Float.MAX_VALUE
        }
    }

    private fun createShowAnimator(): AnimatorSet {
        val animatorSet = AnimatorSet()
        // 开始播放展示动画时，先将x设置到屏幕外
        this.x = screenWidth.toFloat()
        // Slides from the right edge to the centered x; with screenWidth 1080 and contentWidth
        // 800, x goes from 1080 to 140 over 300 ms.
        val valueAnimator = ValueAnimator.ofInt(screenWidth, getShownX())
        valueAnimator.duration = 300
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.addUpdateListener { animation: ValueAnimator -> (this@GiftBroadcastView).x = (animation.animatedValue as Int).toFloat() }
        valueAnimator.addListener(object : SimpleAnimListener() {
            // Restores full alpha because a previous fade-out hide may have left it at 0.
            override fun onAnimationStart(animation: Animator) {
                visibility = VISIBLE
                alpha = 1f
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                entering = false
                // Snaps to the exact centered x, which also holds when the slide is cancelled,
                // since a cancel still ends the animator.
                this@GiftBroadcastView.x = getShownX().toFloat()
                // Handing off to the outside icon needs both an anim picture and a listener to
                // supply the coordinate origin.
                if (!hasAnimPic || broadcastListener == null) {
                    return
                }
                if (visibility == VISIBLE) {
                    giftIconView?.visibility = VISIBLE
                    giftIconView?.alpha = 1f
                }
                // Converts the inline icon's screen position into coordinates relative to the
                // listener's play view; a zero or negative origin is clamped to 0. For example, an
                // icon at (300, 200) on screen with a play view at (0, 80) places giftIconView at
                // (300, 120).
                val iconPosition = IntArray(2)
                animIconView?.getLocationOnScreen(iconPosition)
                val breitePosition = IntArray(2)
                broadcastListener?.getPlayViewLocation(breitePosition)
                val offsetX = if (breitePosition[0] > 0) breitePosition[0] else 0
                val offsetY = if (breitePosition[1] > 0) breitePosition[1] else 0
                // The outside icon takes over at the same spot and the inline icon hides, so the
                // later flight starts where the inline icon was; otherwise giftIconView keeps its
                // parked x.
                if (iconPosition[0] > 0 && iconPosition[1] > 0 && visibility == VISIBLE) {
                    giftIconView?.x = (iconPosition[0] - offsetX).toFloat()
                    giftIconView?.y = (iconPosition[1] - offsetY).toFloat()
                    animIconView?.visibility = INVISIBLE
                }
            }
        })
        // This listener sits on the set rather than the slide, so animAware hears when the whole
        // show begins.
        animatorSet.addListener(object : SimpleAnimListener() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                animAware?.onShowStart()
            }
        })
        animatorSet.play(valueAnimator)
        return animatorSet
    }

    /**
     * Picks one of three exits. The banner fades and the icon flies when there is an anim picture,
     * a non-empty target and a placed icon. The banner only fades when the icon is not placed.
     * Otherwise the banner slides off to the left. Each branch records animDuration.
     */
    private fun createHideAnimator(): AnimatorSet {
        val animatorSet = AnimatorSet()
        if (hasAnimPic) {
            val targetRect = broadcastListener?.getTargetRect(anchorUid)
            // A null or empty target from the listener falls through to the slide-out branch.
            if (targetRect != null && !targetRect.isEmpty) {
                // The banner fades in place instead of sliding, so the flying icon is what carries
                // the motion.
                val valueAnimator = ValueAnimator.ofFloat(1f, 0f)
                valueAnimator.duration = 300
                valueAnimator.interpolator = AccelerateInterpolator()
                valueAnimator.addUpdateListener { animation: ValueAnimator -> (this@GiftBroadcastView).alpha = (animation.animatedValue as Float) }
                valueAnimator.addListener(object : SimpleAnimListener() {
                    override fun onAnimationEnd(animation: Animator?) {
                        visibility = INVISIBLE
                        exiting = false
                    }
                })
                var startX = giftIconView?.x ?: 0f
                var startY = giftIconView?.y ?: 0f
                // Checks that the icon was placed by the show animator, meaning its coordinates
                // are positive and it is not parked at Float.MAX_VALUE by setVisibility.
                if (startX > 0f && startX < Float.MAX_VALUE && startY > 0) {
                    val offsetX = iconOffset.toFloat()
                    val offsetY = iconOffset.toFloat()
                    // Shifts from the top-left corner to the center, so the path runs center to
                    // center with targetRect.
                    startX += offsetX
                    startY += offsetY
                    val endX = targetRect.centerX().toFloat()
                    val endY = targetRect.centerY().toFloat()
                    // Keyframes are [x, y, scale]: the icon doubles in size at the midpoint and
                    // returns to scale 1 at the target center. A start of (100, 100) and an end of
                    // (500, 900) give a midpoint of (300, 500, 2).
                    val flightAnimator = ValueAnimator.ofObject(
                        FloatArrayEvaluator(),
                        floatArrayOf(startX, startY, 1f),
                        floatArrayOf((startX + endX) / 2, (startY + endY) / 2, 2f),
                        floatArrayOf(endX, endY, 1f)
                    )
                    flightAnimator.interpolator = AccelerateDecelerateInterpolator()
                    flightAnimator.addUpdateListener { animation: ValueAnimator ->
                        val values = animation.animatedValue as FloatArray
                        // Turns the animated center back into a top-left position; the offset
                        // grows with the current scale.
                        val offset = iconOffset.toFloat() * values[2]
                        giftIconView?.x = values[0] - offset
                        giftIconView?.y = values[1] - offset
                        giftIconView?.scaleX = values[2]
                        giftIconView?.scaleY = values[2]
                    }
                    flightAnimator.duration = 600
                    flightAnimator.startDelay = 100

                    // The icon fades only after the flight ends, at 100 + 600 = 700 ms, and takes
                    // 500 ms.
                    val iconFadeAnimator = ValueAnimator.ofFloat(1f, 0f)
                    iconFadeAnimator.addUpdateListener { animation: ValueAnimator -> giftIconView?.alpha = (animation.animatedValue as Float) }
                    iconFadeAnimator.addListener(object : SimpleAnimListener() {
                        override fun onAnimationEnd(animation: Animator?) {
                            giftIconView?.visibility = INVISIBLE
                        }
                    })
                    iconFadeAnimator.duration = 500
                    iconFadeAnimator.startDelay = 100 + flightAnimator.duration
                    animatorSet.playTogether(valueAnimator, flightAnimator, iconFadeAnimator)
                    // The total is 1200 ms; the banner's own 300 ms fade finishes long before
                    // then.
                    animDuration = 100 + flightAnimator.duration + iconFadeAnimator.duration
                } else {
                    // The icon was never placed, so only the banner fades, over 300 ms.
                    animatorSet.play(valueAnimator)
                    animDuration = 300
                }
            } else {
                // With no target, the outside icon is hidden and the inline icon is shown again,
                // so it slides out with the banner.
                if (giftIconView != null) {
                    giftIconView!!.visibility = INVISIBLE
                }
                if (animIconView != null) {
                    animIconView!!.visibility = VISIBLE
                }
                // Moves from the centered x to fully past the left edge.
                val valueAnimator = ValueAnimator.ofInt(getShownX(), getHiddenX())
                valueAnimator.duration = 300
                valueAnimator.interpolator = AccelerateInterpolator()
                valueAnimator.addUpdateListener { animation: ValueAnimator ->
                    this@GiftBroadcastView.x = (animation.animatedValue as Int).toFloat()
                }
                valueAnimator.addListener(object : SimpleAnimListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        visibility = INVISIBLE
                        exiting = false
                    }
                })
                animatorSet.play(valueAnimator)
                animDuration = 300
            }
        } else {
            val valueAnimator = ValueAnimator.ofInt(getShownX(), getHiddenX())
            valueAnimator.duration = 300
            valueAnimator.interpolator = AccelerateInterpolator()
            valueAnimator.addUpdateListener { animation: ValueAnimator -> (this@GiftBroadcastView).x = (animation.animatedValue as Int).toFloat() }
            valueAnimator.addListener(object : SimpleAnimListener() {
                override fun onAnimationEnd(animation: Animator) {
                    visibility = INVISIBLE
                    exiting = false
                }
            })
            animatorSet.play(valueAnimator)
            animDuration = 300
        }
        // Fires when the slowest child ends, so animAware hears when the whole hide is finished.
        animatorSet.addListener(object : SimpleAnimListener() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                animAware?.onHideEnd()
            }
        })
        return animatorSet
    }

    private fun dimenToPx(dimenId: Int): Int {
        return DisplayUtils.getDimenPx(AppEnvLite.getContext(), dimenId)
    }

    private fun getHiddenX(): Int {
        // Puts the banner 20 px beyond its full width off the left edge; a contentWidth of 830
        // gives -850.
        return -contentWidth - 20
    }

    private fun getShownX(): Int {
        // Centers the banner; the result turns negative when contentWidth is larger than
        // screenWidth.
        return (screenWidth - contentWidth) / 2
    }

    /**
     * Runs only for repeat counts above 1: it shows the count, plays the burst video for the
     * repeat type and widens contentWidth by 40dp. bindContent calls it last because it adds to
     * the contentWidth that bindContent has just set.
     */
    private fun bindCombo(giftBean: GiftBean?) {
        if (giftBean?.relativeInfo != null) {
            val effectRepeatNum = giftBean.relativeInfo.effect_repeat_num
            if (effectRepeatNum > 1) {
                comboView?.showCombo(effectRepeatNum)
                var res = explodeResMap[giftBean.relativeInfo.effect_repeat_type]
                if (res == null) {
                    res = explodeResMap[1]
                }
                videoPlayView?.play(res?.url, res?.md5, 1, res?.videoWidth ?: 0, res?.videoHeight ?: 0)
                this.contentWidth += DisplayUtils.dpToPx(40f)
            }
        }
    }

    private fun bindContent(
        title: String,
        titleSpan: SpannableString,
        bgResId: Int,
        auchorBean: AuchorBean?,
        giftBean: GiftBean,
        isNoble: Boolean,
        landscape: Boolean,
        isPk: Boolean,
        isMultiPk: Boolean
    ) {
        // Width caps are the screen's short side times the ratio in portrait and its long side
        // times the ratio in landscape. On 1080x2340 with no combo, that gives 972 and 2106.
        val hasCombo = giftBean.relativeInfo.effect_repeat_num > 1
        val marqueeRatio = if (hasCombo) 0.8f else 0.9f
        var contentMaxWidth = (minOf(screenWidth, screenHeight) * marqueeRatio).toInt()
        val marqueeLimit = (maxOf(screenWidth, screenHeight) * marqueeRatio).toInt()
        backgroundImage?.setImageResource(bgResId)
        val giftIconWidth = if (isNoble) dimenToPx(R.dimen.d5) else dimenToPx(R.dimen.d6)
        val marqueePadding = dimenToPx(R.dimen.d0)
        val iconWidth = dimenToPx(R.dimen.d7)
        val controlWidth = dimenToPx(R.dimen.d9)
        // Returns early when titleView is missing, which leaves every later step unbound.
        val titleWidth = titleView?.paint?.measureText(title) ?: return
        // marqueeNeedWidth is the title plus the fixed parts; space is the fixed parts alone, so a
        // cap minus space is the width left for the title.
        val marqueeNeedWidth = (marqueePadding + controlWidth + titleWidth + controlWidth + iconWidth + giftIconWidth).toInt()
        val space = marqueePadding + controlWidth + controlWidth + iconWidth + giftIconWidth
        val layoutParams = container?.layoutParams as ConstraintLayout.LayoutParams?
        var marqueeWidth = ViewGroup.LayoutParams.WRAP_CONTENT
        var marqueeMargin = 0
        // Too wide: the title area is clamped and the container gets a left margin of 8% (combo)
        // or 5% of the cap. Otherwise the container fits exactly the needed width. For example, a
        // cap of 972, a need of 1100 and space of 300 give a title width of 672 and a margin of
        // 48.
        if (landscape) {
            if (marqueeNeedWidth > marqueeLimit) {
                marqueeWidth = marqueeLimit - space
                marqueeMargin = (marqueeLimit * (if (hasCombo) 0.08 else 0.05)).toInt()
                // -1 is ConstraintLayout's UNSET, which drops the right-edge constraint.
                layoutParams?.rightToRight = -1
                ViewUtilsLite.setMarginRight(container, DisplayUtils.dpToPx(0f))
                contentMaxWidth = marqueeLimit
            } else {
                layoutParams?.rightToRight = -1
                if (giftBean.relativeInfo.effect_repeat_num > 1) {
                    ViewUtilsLite.setMarginRight(container, DisplayUtils.dpToPx(25f))
                } else {
                    ViewUtilsLite.setMarginRight(container, DisplayUtils.dpToPx(0f))
                }
                contentMaxWidth = marqueeNeedWidth
            }
        } else {
            if (marqueeNeedWidth > contentMaxWidth) {
                marqueeWidth = contentMaxWidth - space
                marqueeMargin = (contentMaxWidth * (if (hasCombo) 0.08 else 0.05)).toInt()
                layoutParams?.rightToRight = -1
                ViewUtilsLite.setMarginRight(container, DisplayUtils.dpToPx(0f))
            } else {
                layoutParams?.rightToRight = -1
                if (giftBean.relativeInfo.effect_repeat_num > 1) {
                    ViewUtilsLite.setMarginRight(container, DisplayUtils.dpToPx(25f))
                } else {
                    ViewUtilsLite.setMarginRight(container, DisplayUtils.dpToPx(0f))
                }
                contentMaxWidth = marqueeNeedWidth
            }
        }
        ViewUtilsLite.setWidth(container, contentMaxWidth)
        ViewUtilsLite.setMarginLeft(container, marqueeMargin)
        contentWidth = contentMaxWidth + DisplayUtils.dpToPx(30f)
        val titleMargin = if (isNoble) dimenToPx(R.dimen.d3) else dimenToPx(R.dimen.d4)
        ViewUtilsLite.setMarginLeft(spaceView, titleMargin)
        // The top margin in dp is 75 for PK or 12 in landscape, 3 in portrait and 0 for multi-PK
        // in portrait; portrait also adds the top inset unless it is disabled.
        var maxwidth = 3
        if (landscape) {
            maxwidth = if (isPk) 75 else 12
        } else if (!isMultiPk) {
            maxwidth = 3
        } else {
            maxwidth = 0
        }
        marginPx = DisplayUtils.dpToPx(maxwidth.toFloat()) + (if (landscape || marginInsetsDisabled) 0 else getTopInsetMargin())
        ViewUtilsLite.setMarginTop(this, marginPx)
        ViewUtilsLite.setMarginRight(animIconView, giftIconWidth)
        goldBorderView?.setAvatarSize(dimenToPx(if (isNoble) R.dimen.d1 else R.dimen.d2))
        goldBorderView?.setAuthor(auchorBean)
        if (!isNoble) {
            goldBorderView?.hideGoldBorder()
        } else {
            goldBorderView?.showGoldBorder()
        }
        ViewUtilsLite.setWidth(titleContainer, marqueeWidth)
        titleView?.text = titleSpan
        titleView?.isSelected = true
        // The inline icon shows only when there is an anim picture; both it and the outside icon
        // then load animIcon through Fresco.
        hasAnimPic = !TextUtils.isEmpty(giftBean.animPic)
        animIconView?.visibility = if (hasAnimPic) VISIBLE else INVISIBLE
        if (hasAnimPic) {
            FrescoImageLoader.getInstance().load(animIconView, giftBean.animIcon, "gift")
            giftIconView?.let {
                FrescoImageLoader.getInstance().load(it, giftBean.animIcon, "gift")
            }
        }
        bindCombo(giftBean)
    }

    fun bind(
        title: String,
        titleSpan: SpannableString,
        auchorBean: AuchorBean?,
        giftBean: GiftBean?,
        landscape: Boolean,
        isPk: Boolean,
        isMultiPk: Boolean
    ) {
        // A missing anchor or gift leaves the banner exactly as it was.
        if (auchorBean == null || giftBean == null) {
            return
        }
        screenWidth = AppEnvLite.getContext().resources.displayMetrics.widthPixels
        screenHeight = AppEnvLite.getContext().resources.displayMetrics.heightPixels
        val configurationBean = NobilityManager.getInstance().getNobilityConfiguration(auchorBean.nobleId)
        val icon = configurationBean?.nobleGiftBroadcastIconRes ?: ""
        // An empty noble icon key means the default background without the gold border; a key not
        // found in bgResMap binds nothing.
        if (TextUtils.isEmpty(icon)) {
            bindContent(title, titleSpan, R.drawable.bi, auchorBean, giftBean, false, landscape, isPk, isMultiPk)
            return
        }
        val bgRes = bgResMap[icon]
        bgRes?.let {
            bindContent(title, titleSpan, it, auchorBean, giftBean, true, landscape, isPk, isMultiPk)
        }
    }

    /**
     * Binds a gift announcement with the sizes of the current orientation; PK and link-room
     * (multi-host) gifts take the PK margins. While the big gifts are paused the banner does not
     * come in.
     */
    fun setGift(
        title: String,
        titleSpan: SpannableString,
        auchorBean: AuchorBean?,
        giftBean: GiftBean?,
        paused: Boolean,
        isPk: Boolean,
        isLinkRoom: Boolean
    ) {
        this.paused = paused
        // Orientation is read from this view's resources, and isLinkRoom is passed on as
        // isMultiPk.
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        bind(title, titleSpan, auchorBean, giftBean, landscape, isPk, isLinkRoom)
    }

    fun setAnchorUid(uid: String?) {
        this.anchorUid = uid
    }

    fun setBroadcastListener(broadcastListener: GiftBroadcastListener?) {
        this.broadcastListener = broadcastListener
    }

    fun setMarginInsetsDisabled(marginInsetsDisabled: Boolean) {
        this.marginInsetsDisabled = marginInsetsDisabled
    }

    fun setAnimAware(animAware: GiftBroadAnimAware?) {
        this.animAware = animAware
    }

    fun clearListener() {
        this.broadcastListener = null
    }

    fun cancelAnimation() {
        currentAnimator?.cancel()
    }

    /**
     * Pivot values are in pixels, so the flight's scaling grows the icon from near its top-left
     * corner, which the flight listener's offset math matches.
     */
    fun setBroadcastTrans(giftIconAnimIcon: SimpleDraweeView?) {
        this.giftIconView = giftIconAnimIcon
        giftIconView?.pivotX = 0.5f
        giftIconView?.pivotY = 0.5f
    }

    fun show() {
        // A second show while visible or already entering is ignored, and so is a show while paused.
        if (visibility == View.VISIBLE || entering || paused) {
            return
        }
        // Cleared again in the show slide's end callback.
        entering = true
        currentAnimator = createShowAnimator()
        currentAnimator?.start()
    }

    fun hide(): Long {
        // Returns 0 without animating when the banner is not shown or is already leaving, and
        // clears exiting.
        if (visibility != View.VISIBLE || exiting) {
            exiting = false
            return 0
        }
        exiting = true
        // Cancelling a running show still ends its animator, which clears entering and snaps the
        // banner to the centered x before the exit starts.
        currentAnimator?.cancel()
        currentAnimator = createHideAnimator()
        currentAnimator?.start()
        // Callers can wait this long for the exit; the value comes from the branch that
        // createHideAnimator picked.
        return this.animDuration
    }

    fun getAnimAware(): GiftBroadAnimAware? {
        return this.animAware
    }

    fun getTitleText(): String {
        // Empty when titleView was not found.
        return titleView?.text?.toString() ?: ""
    }
}
