/*
 * Binds one feed grid cell: it loads the cover and corner badges from a FeedGridViewModel, sizes
 * the cover container to the image's aspect ratio, and adds a "not like" overlay on long press.
 * Holders come from Builder, whose setters store optional lambdas; build wraps them in an Action
 * that falls back to DefaultBuilder's lambdas when a setter was not called. bind runs for each
 * item and also refreshes longPressEnabled, which the long-press listener reads at press time. The
 * long-press listener, the overlay's own click listener and dismissNotLike all share notLikeShown,
 * so a second long press adds no new overlay while one is flagged as shown.
 */
package com.bralefen.feeds.grid

import android.content.Context
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.feeds.R
import com.bralefen.utils.LivingLog

/**
 * The constructor is private, so instances come from Builder.build, which supplies the Action.
 */
class FeedGridViewHolder private constructor(
    val rootLayout: ConstraintLayout,
    private var longPressEnabled: Boolean,
    private val overlayColor: Int?,
    private val showCorners:Boolean,
    val action: Action
) : NotLikeInterface {

    /**
     * Set true when the long-press listener handles a press. It is cleared when the overlay itself
     * is tapped or when dismissNotLike runs.
     */
    private var notLikeShown = false

    private val coverView = rootLayout.findViewById<SimpleDraweeView>(R.id.cover_view)

    private val coverMask = rootLayout.findViewById<SimpleDraweeView>(R.id.cover_mask)

    private val icon = rootLayout.findViewById<TextView>(R.id.icon_view)

    val rightCornerText = rootLayout.findViewById<TextView>(R.id.right_corner_text)

    val leftCornerText = rootLayout.findViewById<TextView>(R.id.left_corner_text)

    private val leftCornerImage = rootLayout.findViewById<SimpleDraweeView>(R.id.left_corner_image)

    private val leftCornerTextAbove = rootLayout.findViewById<TextView>(R.id.left_corner_text_above)

    val leftCornerTextAbove1 = rootLayout.findViewById<TextView>(R.id.left_corner_text_above1)

    init {
        coverView.setOnClickListener {
            action.onClick(it)
        }
        // A long press vibrates and lays the "not like" overlay over the cover
        coverView.setOnLongClickListener { view ->
            if (this.longPressEnabled) {
                // Each false branch leaves the long press unconsumed, so the view can still
                // deliver a normal click on release.
                if (action.canShowNotLike(view)) {
                    if (!notLikeShown) {
                        notLikeShown = true
                        val vibrator = view.context.getSystemService(
                            Context.VIBRATOR_SERVICE
                        ) as Vibrator
                        vibrator.vibrate(200)
                        // The overlay is inflated against rootLayout so it gets layout params for
                        // that parent, but it is not attached until the explicit addView below.
                        // The safe cast gives null if the layout's root is not a FrameLayout, and
                        // then nothing is added.
                        val layout = LayoutInflater.from(view.context).inflate(
                            R.layout.feed_grid_not_like, rootLayout, false
                        ) as? FrameLayout
                        if (layout != null) {
                            rootLayout.addView(layout)
                            // A tap on the bare overlay removes it. A tap on not_like_button goes
                            // to that button's own listener instead, and the overlay stays.
                            layout.setOnClickListener {
                                rootLayout.removeView(layout)
                                notLikeShown = false
                            }
                            layout.findViewById<View>(R.id.not_like_button)
                                .setOnClickListener { action.onNotLikeClicked(it) }
                        }
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            } else {
                false
            }

        }
        // The overlay colour is applied once, at construction, and only when the drawee already
        // has rounding params. Assigning the params back makes the hierarchy apply the change.
        overlayColor?.run {
            val p = coverView.hierarchy.roundingParams
            if (p != null) {
                p.setOverlayColor(this)
                coverView.hierarchy.roundingParams = p
            }
        }
    }

    override val isNotLikeShown: Boolean
        get() = notLikeShown

    override fun dismissNotLike() {
        // The overlay is found by id, not by a stored reference. If none is attached, only the
        // flag is reset.
        rootLayout.findViewById<View?>(R.id.not_like_root)?.run {
            rootLayout.removeView(this)
        }
        notLikeShown = false
    }

    /**
     * Applies to coverMask the same rounding-overlay colour step the init block applies to the
     * cover.
     */
    fun setCoverMaskOverlayColor(color: Int) {
        val p = coverMask.hierarchy.roundingParams
        if (p != null) {
            p.setOverlayColor(color)
            coverMask.hierarchy.roundingParams = p
        }
    }

    fun bind(data: FeedGridViewModel, longPressEnabled: Boolean) {
        this.longPressEnabled = longPressEnabled
        FrescoImageLoader.getInstance().loadImage(coverView, data.cover, "feed")
        // The placeholder follows the cover's shape. For example, 1920x1080 picks landscape and
        // 1080x1920 picks portrait. A square cover also picks portrait, and a zero width or height
        // picks the default.
        val placeholderId = if (data.width != 0 && data.height != 0) {
            if (data.width > data.height) {
                R.drawable.feed_cover_placeholder_landscape //横屏
            } else {
                R.drawable.feed_cover_placeholder_portrait //竖屏
            }
        } else {
            R.drawable.feed_cover_placeholder //默认图
        }
        coverView.hierarchy.setPlaceholderImage(placeholderId!!)
        action.onCoverViewUpdate(coverView)
        // The ratio is written as height:width. For example, 1080 wide by 1920 high gives
        // perHeight 1.78, above 1.33, so it is capped at "w,4:3". A 1920x1080 cover gives 0.5625,
        // which yields "w,1080:1920".
        val ratio = if (data.width != 0 && data.height != 0) {
            val perHeight = data.height.toFloat() / data.width
            if (perHeight > 4.0f / 3.0f) {
                "w,4:3"
            } else {
                "w," + data.height.toString() + ":" + data.width.toString()
            }
        } else {
            "w,1:1"
        }
        // Cloning the current constraints first means only cover_container's ratio changes when
        // the set is applied back.
        val cs = ConstraintSet()
        cs.clone(rootLayout)
        cs.setDimensionRatio(R.id.cover_container, ratio)
        cs.applyTo(rootLayout)

        // An empty rTopText hides the icon instead of showing a blank badge.
        if (data.rTopText.isEmpty()) {
            icon.visibility = View.GONE
        } else {
            icon.visibility = View.VISIBLE
            icon.text = data.rTopText
        }
        rightCornerText.text = data.rightCornerText
        leftCornerText.text = data.leftCornerText

        // Images load only for views the model marks visible. A hidden view keeps whatever it
        // showed before, out of sight.
        coverMask.visibility = data.coverMaskVisibility
        if (coverMask.visibility == View.VISIBLE) {
            FrescoImageLoader.getInstance().loadImage(coverMask, data.coverMask, "feed")
        }
        leftCornerImage.visibility = data.leftCornerImageVisibility
        if (leftCornerImage.visibility == View.VISIBLE) {
            FrescoImageLoader.getInstance().loadImage(leftCornerImage, data.leftCornerImage, "feed")
        }

        leftCornerTextAbove.visibility = data.leftCornerTextAboveVisibility
        if (leftCornerTextAbove.visibility == View.VISIBLE) {
            leftCornerTextAbove.text = data.leftCornerTextAbove
        }
        leftCornerTextAbove1.visibility = data.leftCornerTextAbove1Visibility
        if (leftCornerTextAbove1.visibility == View.VISIBLE) {
            leftCornerTextAbove1.text = data.leftCornerTextAbove1
        }
        // This runs after the model's visibilities and overrides them. leftCornerText and
        // leftCornerImage are not affected.
        if (!showCorners){
            leftCornerTextAbove1.visibility = View.GONE
            leftCornerTextAbove.visibility = View.GONE
            rightCornerText.visibility = View.GONE
        }

    }

    /**
     * Data for one cell. The computed visibilities below rank the left-corner badges so that,
     * outside the !isCity case, a higher-priority one hides the lower ones.
     */
    data class FeedGridViewModel(
        val cover: String,
        val coverMask: String?,
        val rTopText: String,
        val rightCornerText: CharSequence,
        val leftCornerText: CharSequence,
        val leftCornerImage: String?,
        val leftCornerTextAbove: String? = null,
        val leftCornerTextAbove1: String? = null,
        val isHideCity: Boolean = false,
        val isCity:Boolean = false,
        val width: Int = 0,//封面宽
        val height: Int = 0//封面高
    ) {
        val coverMaskVisibility: Int
            get() = if (coverMask?.isNotBlank() == true) View.VISIBLE else View.GONE

        /**
         * The left-corner image shows only when there is no cover mask and its URL is not blank.
         */
        val leftCornerImageVisibility: Int
            get() = if (coverMaskVisibility == View.GONE
                && leftCornerImage?.isNotBlank() == true
            ) View.VISIBLE else View.GONE

        /**
         * Shown only when the item is not a city item, neither the mask nor the left image is
         * visible, and the text is not blank.
         */
        val leftCornerTextAboveVisibility: Int
            get() = if (!isCity
                && coverMaskVisibility == View.GONE
                && leftCornerImageVisibility == View.GONE
                && leftCornerTextAbove?.isNotBlank() == true
            ) View.VISIBLE else View.GONE

        /**
         * isHideCity wins over everything and hides it. When isCity is false, non-blank text shows
         * even over a mask. When isCity is true, the text also needs the mask and left image to be
         * hidden.
         */
        val leftCornerTextAbove1Visibility: Int
            get() = if (isHideCity) View.GONE
            else if (!isCity && leftCornerTextAbove1?.isNotBlank() == true) View.VISIBLE
            else if (isCity && coverMaskVisibility == View.GONE
                && leftCornerImageVisibility == View.GONE
                && leftCornerTextAbove1?.isNotBlank() == true
            ) View.VISIBLE
            else View.GONE
    }

    /**
     * Callbacks the holder invokes: cover click, the overlay's not-like button, each cover load in
     * bind, and the long-press gate.
     */
    interface Action {
        fun onClick(view: View)
        fun onNotLikeClicked(view: View)
        fun onCoverViewUpdate(coverView: View)
        fun canShowNotLike(view: View):Boolean
    }

    /**
     * Holds optional callbacks, each null until its setter runs. Subclasses read them through the
     * protected getters.
     */
    open class AbstractBuilder {
        private var onClick: ((View) -> Unit)? = null
        private var onNotLikeClicked: ((View) -> Unit)? = null
        private var onCoverViewUpdate: ((View) -> Unit)? = null
        private var canShowNotLike:((View) -> Boolean)? = null

        fun setCanShowNotLike(canShowNotLike: (View) -> Boolean){
            this.canShowNotLike = canShowNotLike
        }
        fun setOnClick(onClick: (View) -> Unit) {
            this.onClick = onClick
        }

        fun setOnCoverViewUpdate(onCoverViewUpdate: (View) -> Unit) {
            this.onCoverViewUpdate = onCoverViewUpdate
        }

        fun setOnNotLikeClicked(onNotLikeClicked: (View) -> Unit) {
            this.onNotLikeClicked = onNotLikeClicked
        }

        protected fun getOnClick() = onClick

        protected fun getOnNotLikeClicked() = onNotLikeClicked

        protected fun getOnCoverViewUpdate() = onCoverViewUpdate

        protected fun getCanShowNotLike() = canShowNotLike
    }

    class Builder(
        private val view: ConstraintLayout,
        private val longPressEnabled: Boolean = false,
        private val overlayColor: Int? = null,
        private val showCorners: Boolean = true
    ) : AbstractBuilder() {

        /**
         * Each Action method looks up its callback when it is invoked, not at build time. A setter
         * called after build therefore still takes effect, and a missing one falls back to
         * DefaultBuilder.
         */
        fun build() = FeedGridViewHolder(
            view, longPressEnabled, overlayColor,showCorners, object : Action {
                override fun onClick(view: View) {
                    (getOnClick() ?: DefaultBuilder.defaultOnClick)(view)
                }

                override fun onNotLikeClicked(view: View) {
                    (getOnNotLikeClicked() ?: DefaultBuilder.defaultOnNotLikeClick)(view)
                }

                override fun onCoverViewUpdate(coverView: View) {
                    (getOnCoverViewUpdate() ?: DefaultBuilder.defaultOnCoverViewUpdate)(coverView)
                }

                override fun canShowNotLike(view: View): Boolean {
                    return (getCanShowNotLike() ?: DefaultBuilder.defaultCanShowNotLike)(view)
                }
            }
        )
    }

    /**
     * DefaultBuilder is itself an AbstractBuilder. Its defaults first consult its own setters, so
     * setting one here changes the fallback for every holder built without that callback.
     */
    object DefaultBuilder : AbstractBuilder() {
        /**
         * With nothing set, not-like is allowed by default.
         */
        val defaultCanShowNotLike: (View) -> Boolean = {
            getCanShowNotLike()?.invoke(it) ?: true
        }
        val defaultOnClick: (View) -> Unit = {
            (getOnClick() ?: {})(it)
        }
        val defaultOnNotLikeClick: (View) -> Unit = {
            (getOnNotLikeClicked() ?: {})(it)
        }
        /**
         * With nothing set, each cover update only logs a message.
         */
        val defaultOnCoverViewUpdate: (View) -> Unit = {
            (getOnCoverViewUpdate()
                ?: { LivingLog.logInfo("dd", "mOnCoverViewUpdate") })(it)
        }
    }
}
