/*
 * Shows a stamp image using a Fresco drawee view. It starts hidden when bound and becomes visible
 * only when setImageUrl receives a non-empty URL. props.visibility is kept equal to the view's
 * visibility at each step. The factory hands the view to its parent when that parent implements
 * IStampContainer.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyImageProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

class ProomStampView private constructor(layoutManager: ProomLayoutManager) : ProomBaseView<ProomDyImageProps>(layoutManager) {

    private var imageView: SimpleDraweeView? = null

    /**
     * Binding always hides the stamp, whatever visibility the incoming props carry.
     */
    override fun onBind(context: Context, props: ProomDyImageProps, parent: ProomViewGroup<*>?) {
        this.props.visibility = View.GONE
        imageView?.visibility = this.props.visibility
    }

    override fun createView(context: Context): View? {
        imageView = SimpleDraweeView(context)
        return imageView
    }

    fun setImageUrl(url: String?) {
        if (TextUtils.isEmpty(url)) {
            // A null or empty URL clears the image with resource 0 and hides the view.
            imageView?.setImageResource(0)
            props.visibility = View.GONE
            imageView?.visibility = props.visibility
        } else {
            props.visibility = View.VISIBLE
            imageView?.visibility = props.visibility
            // The view is made visible before the load starts, and proom is passed through to the
            // image loader as the third argument.
            FrescoImageLoader.getInstance().loadImage(imageView, url, "proom")
        }
    }

    companion object {

        fun create(context: Context,
                   layoutManager: ProomLayoutManager,
                   props: ProomDyImageProps,
                   parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomStampView {
            val view = ProomStampView(layoutManager)
            view.initView(context, props, parent)
            (parent as? IStampContainer)?.setStampView(view)
            view.data = props.data
            return view
        }
    }
}
