/*
 * Shows a follow button whose image and click depend on the follow state of a bound author. The
 * image source comes from layout JSON or the "src" value. It is loaded into the SimpleDraweeView
 * only while the button is not hidden; when hidden, the image is cleared and clicks are turned
 * off. bindAuthor reads the author's follow state from the layout manager's data center. A tap
 * reports the author id through notifyUidRemoved. create registers the button with its parent when
 * that parent is an IFollowContainer, before the button's data is applied.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.DraweeView
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.bean.ProomDyColorBean
import com.bralefen.proom.virtualview.props.ProomDyFollowButtonProps
import com.ixvavan.kuaiya.R
import org.json.JSONObject

class ProomFollowButton private constructor(manager: ProomLayoutManager) :
    ProomBaseView<ProomDyFollowButtonProps>(manager) {
    /**
     * Set by createView; every image and click update is skipped while this is null.
     */
    private var imageView: SimpleDraweeView? = null
    private var authorId: String? = null
    /**
     * True while the button shows no image and ignores taps; changed by setHidden and bindAuthor.
     */
    private var hidden = false

    override fun applyLayoutJson(rootView: ProomRootView, pObj: JSONObject) {
        super.applyLayoutJson(rootView, pObj)
        // src is stored even while hidden, so a later setHidden(false) or bindAuthor can load it.
        // An empty src still turns on the click.
        if (pObj.has("src")) {
            getProps().src = pObj.optString("src", "")
            if (imageView != null && !hidden) {
                if (!TextUtils.isEmpty(getProps().src)) {
                    FrescoImageLoader.getInstance()
                        .load(imageView, getProps().src, "proom")
                }
                enableClick(imageView!!)
            }
        }
    }

    override fun updateViewValue(prop: String, value: String?) {
        super.updateViewValue(prop, value)
        // Empty or null values are ignored, so this path cannot clear an existing src.
        if (TextUtils.equals(prop, "src") && !TextUtils.isEmpty(value)) {
            getProps().src = value!!
            if (!hidden && imageView != null) {
                FrescoImageLoader.getInstance()
                    .load(imageView, getProps().src, "proom")
                enableClick(imageView!!)
            }
        }
    }

    /**
     * Rounds the corners of the image with the given radius. Nothing changes if the round bean,
     * radius or border width is missing. A missing border colour keeps the rounded corners but
     * draws no border.
     */
    protected override fun applyRoundStyle(props: ProomDyFollowButtonProps) {
        if (props.roundBean == null) {
            return
        }
        val cornerSize: Float = props.roundBean?.cornerRadius ?: return
        val boardWidth: Float = props.roundBean?.borderWidth ?: return
        val boardColor: ProomDyColorBean? = props.roundBean?.borderColor
        val draweeView: DraweeView<GenericDraweeHierarchy>? = imageView
        if (draweeView?.hierarchy == null) {
            return
        }
        val hierarchy: GenericDraweeHierarchy = draweeView.hierarchy
        val roundingParams: RoundingParams = RoundingParams.fromCornersRadius(cornerSize)
        if (boardColor != null) {
            roundingParams.setBorder(boardColor.color, boardWidth)
        }
        hierarchy.roundingParams = roundingParams
    }

    protected override fun createView(context: Context): View? {
        imageView = SimpleDraweeView(context)
        return imageView
    }

    /**
     * Stretches the image to fill the view, uses the same drawable as placeholder and failure
     * image, and clears the current image resource.
     */
    override fun bindProps(context: Context, props: ProomDyFollowButtonProps, parent: ProomViewGroup<*>?) {
        if (imageView != null) {
            val hierarchy: GenericDraweeHierarchy? = imageView!!.hierarchy
            if (hierarchy != null) {
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                hierarchy.setFailureImage(R.drawable.c8z)
                hierarchy.setPlaceholderImage(R.drawable.c8z)
                imageView!!.setImageResource(0)
            }
        }
    }


    private fun disableClick(simpleDraweeView: SimpleDraweeView) {
        simpleDraweeView.setOnClickListener(null)
        simpleDraweeView.isClickable = false
    }

    /**
     * Each call installs a new listener. authorId is read at tap time, so a tap before bindAuthor
     * does nothing.
     */
    private fun enableClick(simpleDraweeView: SimpleDraweeView) {
        simpleDraweeView.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (authorId != null) {
                        getLayoutManager().notifyUidRemoved(authorId!!)
                    }
                }
            }
        )
    }

    /**
     * Unlike bindAuthor, this updates the image and click even when the view is not on screen.
     */
    fun setHidden(hidden: Boolean) {
        this.hidden = hidden
        if (imageView == null) {
            return
        }
        if (hidden) {
            imageView!!.setImageResource(0)
            disableClick(imageView!!)
        } else {
            if (!TextUtils.isEmpty(getProps().src)) {
                FrescoImageLoader.getInstance()
                    .load(imageView, getProps().src, "proom")
            }
            enableClick(imageView!!)
        }
    }

    fun bindAuthor(authorId: String?) {
        this.authorId = authorId
        if (authorId != null) {
            // A null state counts as hidden, and so does true; only an explicit false shows the
            // button. For example, getFollowState returning false gives hidden = false, so the
            // image loads and clicks are turned on.
            val hidden: Boolean? = getLayoutManager().dataCenter.getFollowState(authorId)
            this.hidden = hidden == null || hidden
        } else {
            this.hidden = true
        }
        // When the view is not shown, only the stored flag changes. The image and listener stay as
        // they were until setHidden or a later bindAuthor runs.
        if (imageView == null || !imageView!!.isShown()) {
            return
        }
        if (hidden) {
            disableClick(imageView!!)
            imageView!!.setImageResource(0)
        } else {
            enableClick(imageView!!)
            if (!TextUtils.isEmpty(getProps().src)) {
                FrescoImageLoader.getInstance()
                    .load(imageView, getProps().src, "proom")
            }
        }
    }

    companion object {
        /**
         * The button registers with the parent before updateData, so the container already holds
         * it when its data is applied.
         */
        fun create(context: Context, layoutManager: ProomLayoutManager, props: ProomDyFollowButtonProps, parent: ProomCommonViewGroup<*>?): ProomFollowButton {
            val button = ProomFollowButton(layoutManager)
            button.setup(context, props, parent)
            if (parent is IFollowContainer) {
                parent.setFollowButton(button)
            }
            button.updateData(props.data)
            return button
        }
    }
}
