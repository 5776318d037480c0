/*
 * Renders a FeedGridViewClass into a grid cell. The constructor inflates the layout and caches the
 * child views, and bind pushes every field into them. bind sets each view's visibility on every
 * call, so a reused cell drops state left from an earlier item. The mask and left corner image are
 * only loaded when their view will be visible.
 */
package com.bralefen.feed.stagged

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.baseui.R

class FeedGridViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val coverView: SimpleDraweeView
    private val coverMaskView: SimpleDraweeView
    private val iconView: TextView
    private val rightCornerTextView: TextView
    private val leftCornerTextView: TextView
    private val leftCornerImageView: SimpleDraweeView
    private val leftCornerTextAboveView: TextView

    init {
        inflate(context, R.layout.feed_grid_view_v2, this)
        coverView = findViewById(R.id.cover_view)
        coverMaskView = findViewById(R.id.cover_mask)
        iconView = findViewById(R.id.icon_view)
        rightCornerTextView = findViewById(R.id.right_corner_text)
        leftCornerTextView = findViewById(R.id.left_corner_text)
        leftCornerImageView = findViewById(R.id.left_corner_image)
        leftCornerTextAboveView = findViewById(R.id.left_corner_text_above)
    }

    fun bind(data: FeedGridViewClass) {
        FrescoImageLoader.getInstance().loadImage(coverView, data.cover, "feed")
        // A height of 400 and a width of 300 give "w,400:300". If either is 0, the cover falls
        // back to a square 1:1 ratio.
        val aspectRatio = if (data.width!=0 && data.height!=0) {
            "w,${data.height}:${data.width}"
        } else {
            "w,1:1"
        }
        val constraintSet = ConstraintSet()
        // Cloning the current constraints first means only the cover ratio changes when the set is
        // applied back.
        constraintSet.clone(this)
        constraintSet.setDimensionRatio(R.id.cover_view, aspectRatio)
        constraintSet.applyTo(this)
        // Only an empty string hides the icon. Unlike the visibility getters, a blank string such
        // as " " still shows it.
        if (data.rtopText.isEmpty()) {
            iconView.visibility = View.GONE
        } else {
            iconView.visibility = View.VISIBLE
            iconView.text = data.rtopText
        }
        rightCornerTextView.text = data.rightCornerText
        leftCornerTextView.text = data.leftCornerText
        // The three corner visibilities come from FeedGridViewClass, which lets at most one of the
        // mask, the corner image and the text above be visible.
        val coverMaskVisibility = data.getCoverMaskVisibility()
        if (coverMaskVisibility == View.VISIBLE) {
            FrescoImageLoader.getInstance().loadImage(coverMaskView, data.coverMask, "feed")
        }
        coverMaskView.visibility = coverMaskVisibility
        val leftCornerImageVisibility = data.getLeftCornerImageVisibility()
        if (leftCornerImageVisibility == View.VISIBLE) {
            FrescoImageLoader.getInstance().loadImage(leftCornerImageView, data.leftCornerImage, "feed")
        }
        leftCornerImageView.visibility = leftCornerImageVisibility
        val leftCornerTextAboveVisibility = data.getLeftCornerTextAboveVisibility()
        if (leftCornerTextAboveVisibility == View.VISIBLE) {
            leftCornerTextAboveView.text = data.leftCornerTextAbove
        }
        leftCornerTextAboveView.visibility = leftCornerTextAboveVisibility
    }
}
